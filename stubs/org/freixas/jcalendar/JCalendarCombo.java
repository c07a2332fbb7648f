/*
 * Stand-in for the date-time picker of the freixas JCalendar library, which no registry reached
 * here serves. Written from UIHandler's calls only: a JSpinner on a SpinnerDateModel that shows
 * the chosen date and time in the given format, and a Today button. Not the library's code.
 */
package org.freixas.jcalendar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class JCalendarCombo extends JPanel {

	private final JSpinner spinner = new JSpinner(new SpinnerDateModel());

	private boolean editable = true;

	/**
	 * The display mode is taken as the callers give it; date and time are always shown. The
	 * boolean adds a button that sets the picker to the current date and time.
	 */
	public JCalendarCombo(int displayMode, boolean isTodayButtonVisible) {
		super(new BorderLayout());
		add(spinner, BorderLayout.CENTER);
		if (isTodayButtonVisible) {
			JButton todayButton = new JButton("Today");
			todayButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					spinner.setValue(new Date());
				}
			});
			add(todayButton, BorderLayout.EAST);
		}
	}

	/**
	 * Not editable: the text cannot be typed into; the arrows and keys still change the field at
	 * the caret.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setEditable(editable);
	}

	public void setDateFormat(DateFormat dateFormat) {
		spinner.setEditor(new JSpinner.DateEditor(spinner, ((SimpleDateFormat) dateFormat).toPattern()));
		setEditable(editable);
	}

	public Date getDate() {
		return (Date) spinner.getValue();
	}
}
