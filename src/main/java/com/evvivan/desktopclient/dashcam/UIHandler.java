/*
 * Builds a fixed-size two-column Swing window in which the user picks a card folder, a date and
 * time range and an output folder, then copies the matching loop-video files on a background
 * thread. The left column is fixed branding. The right column is held in rightPanel and swapped
 * between the form, a progress view and a result view, each built fresh by its own method.
 * startExtractingData validates the form, swaps in the progress view and starts an ExtractionTask,
 * whose progress events drive progressBar and whose done() swaps in the result view. buildUI must
 * run first, since every later step uses mainFrame, rightPanel and the widgets it creates.
 */
package com.evvivan.desktopclient.dashcam;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.freixas.jcalendar.JCalendarCombo;

/**
 * Holds the window and the widgets that startExtractingData reads. The widget fields are replaced
 * each time the form is rebuilt, so listeners that read them through the fields always see the
 * widgets currently on screen.
 */
public class UIHandler {
	
	private JFrame mainFrame;
	/**
	 * startExtractingData reads this as plain text, so a typed path is used even if the chooser
	 * was never opened.
	 */
	private JTextField sdcardLocationField;
	private JTextField outputField;

	/**
	 * Read only in startExtractingData, which takes their Dates as the inclusive start and end of
	 * the copy range.
	 */
	private JCalendarCombo fromCalendarWidget;
	private JCalendarCombo toCalendarWidget;
	
	/**
	 * One chooser serves both "..." buttons, so it keeps its current directory between them and
	 * the second dialog opens where the first one left off.
	 */
	private JFileChooser jFileChooser;
	
	/**
	 * Whichever right-hand view is on screen; every swap removes this exact component before
	 * adding the next, so it must always point at the one in the frame.
	 */
	private Component rightPanel;
	
	/**
	 * Created anew by getExtractingPanel; the task listener writes to it, so the progress view
	 * must be built before the task starts.
	 */
	private JProgressBar progressBar;
	
	/**
	 * Sets the look and feel, builds both columns into one content pane and shows the frame
	 * centered on the screen.
	 */
	void buildUI() {
		try {
			// Picks Nimbus by name when installed; any failure is swallowed, so the default look
			// and feel stays and the window still builds.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					
					// The bar colors are put only inside the Nimbus match, so they apply only when
					// Nimbus was found.
					UIManager.put("ProgressBar.background", Color.decode("#80d135"));
					UIManager.put("ProgressBar.selectionBackground", Color.decode("#80d135"));
					break;
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		// Both choosers only need folders: the card root and the output folder.
		jFileChooser = new JFileChooser();
		jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		mainFrame = new JFrame("Evvivan SafetyCam Utilities");
		mainFrame.setResizable(false);
		
		// The same 1000 x 450 as minimum, maximum and preferred size, together with
		// setResizable(false), pins the window; the two columns are 300 and 700 wide, which adds
		// up to 1000.
		final Dimension mainFrameSize = new Dimension(1000, 450);
		mainFrame.setMinimumSize(mainFrameSize);
		mainFrame.setMaximumSize(mainFrameSize);
		mainFrame.setPreferredSize(mainFrameSize);
		
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JPanel contentPane = new JPanel();
		
		contentPane.setMinimumSize(mainFrameSize);
		// X_AXIS puts the left panel first and the right panel after it; later swaps add at the
		// end, which keeps the new view on the right because the left panel is never removed.
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		
		contentPane.add(getLeftPanel());
		
		rightPanel = getRightPanelContent();
		contentPane.add(rightPanel);
		
		mainFrame.setContentPane(contentPane);
		mainFrame.pack();
		mainFrame.setVisible(true);
		
		// Runs after setVisible, so the frame is placed once shown. On a 1920 x 1080 screen the
		// 1000 x 450 frame gets x = (1920 - 1000) / 2 = 460 and y = (1080 - 450) / 2 = 315.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int) ((screenSize.getWidth() - mainFrame.getWidth()) / 2);
		int y = (int) ((screenSize.getHeight() - mainFrame.getHeight()) / 2);
		mainFrame.setLocation(x, y);
	}

	/*****************************************************************************************
	 * Left panel content
	 *****************************************************************************************/
	
	private JPanel getLeftPanel() {
		// The column holds no state and is built once.
		JPanel sidePanel = new JPanel();
		
		final Dimension size = new Dimension(300, 450);
		
		sidePanel.setPreferredSize(size);
		sidePanel.setMinimumSize(size);
		sidePanel.setMaximumSize(size);
		
		sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		sidePanel.setBackground(Color.decode("#40B4E5"));
		// With no top or bottom border, GridLayout(3,1) splits the 450-pixel height into three
		// equal 150-pixel rows for the title, the image and the welcome text.
		sidePanel.setLayout(new GridLayout(3,1));
		
		// First label.
		JLabel appNameLabel = new JLabel("Evvivan SafetyCam");
		appNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		appNameLabel.setVerticalAlignment(SwingConstants.CENTER);
		appNameLabel.setForeground(Color.WHITE);
		appNameLabel.setFont(new Font("Serif", Font.BOLD, 30));
		sidePanel.add(appNameLabel);
		
		
		// Image component
		ImageIcon im = new ImageIcon(UIHandler.class.getResource("/ic_splash.png")); 
		// The icon is loaded from the classpath root.
		sidePanel.add(new JLabel(im));
		
		//Second label.
		JLabel appDescLabel = new JLabel("<html><div style='text-align: center;'>Welcome to the Offline Video Extractor</div></html>");
		appDescLabel.setHorizontalAlignment(SwingConstants.CENTER);
		appDescLabel.setVerticalAlignment(SwingConstants.CENTER);
		appDescLabel.setForeground(Color.WHITE);
		appDescLabel.setFont(new Font("Serif", Font.BOLD, 22));
		sidePanel.add(appDescLabel);
		
		return sidePanel;
	}

	/*****************************************************************************************
	 * Right panel content
	 *****************************************************************************************/
	
	private JComponent getRightPanelContent() {
		// Builds a new form on every call and reassigns sdcardLocationField, outputField and both
		// calendar fields, so a rebuilt form starts with empty text fields and the old widgets are
		// no longer read.
		Box vBox = Box.createVerticalBox();
		
		final Dimension size = new Dimension(700, 450);
		
		vBox.setMinimumSize(size);
		vBox.setMaximumSize(size);
		vBox.setPreferredSize(size);
		vBox.setOpaque(true);
		vBox.setBackground(Color.WHITE);
		
		// The 20-pixel border leaves 660 pixels of inner width, which the extract button fills and
		// the 640-pixel rows sit inside.
		vBox.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		// Heading 1
		JLabel sourceTitle = new JLabel("Source");
		sourceTitle.setForeground(Color.decode("#0b2561"));
		sourceTitle.setFont(new Font("Serif", Font.BOLD, 18));
		sourceTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		sourceTitle.setMinimumSize(new Dimension(640, 0));
		vBox.add(sourceTitle);
		
		vBox.add(Box.createVerticalStrut(20));
		
		// Select sdcard root folder
		JLabel sdcardTitle = new JLabel("Select your SafetyCam root folder");
		sdcardTitle.setForeground(Color.decode("#0b2561"));
		sdcardTitle.setFont(new Font("Serif", Font.PLAIN, 16));
		sdcardTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		sdcardTitle.setMinimumSize(new Dimension(640, 0));
		vBox.add(sdcardTitle);
		
		vBox.add(Box.createVerticalStrut(8));
		
		final Box sdcardBox = Box.createHorizontalBox();
		sdcardBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		sdcardLocationField = new JTextField();
		sdcardLocationField.setMinimumSize(new Dimension(640, 28));
		sdcardLocationField.setMaximumSize(new Dimension(640, 28));
		sdcardLocationField.setAlignmentX(Component.LEFT_ALIGNMENT);
		sdcardLocationField.requestFocusInWindow();
		sdcardBox.add(sdcardLocationField);
		
		JButton sdcardFileChooserBtn = new JButton("...");
		sdcardFileChooserBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is parented to the row; on cancel the field keeps whatever text it
				// already had.
				int returnValue = jFileChooser.showOpenDialog(sdcardBox);
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    sdcardLocationField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
                }
			}
		});
		
		sdcardBox.add(sdcardFileChooserBtn);
		
		vBox.add(sdcardBox);
		
		vBox.add(Box.createVerticalStrut(20));
		
		// Hints for selecting
		JLabel videosTitle = new JLabel("Select your required videos");
		videosTitle.setForeground(Color.decode("#0b2561"));
		videosTitle.setFont(new Font("Serif", Font.BOLD, 16));
		videosTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		videosTitle.setMinimumSize(new Dimension(640, 0));
		vBox.add(videosTitle);
		
		vBox.add(Box.createVerticalStrut(20));
		
		// Select Date
		Box dateSelectionBox = Box.createHorizontalBox();
		dateSelectionBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		dateSelectionBox.setOpaque(true);
		dateSelectionBox.setMaximumSize(new Dimension(640, 60));
		
		final Box fromDateBox = Box.createVerticalBox();
		fromDateBox.setMaximumSize(new Dimension(300, 70));
		fromDateBox.setMinimumSize(new Dimension(300, 70));
		
		JLabel fromDateTitle = new JLabel("From Date & Time");
		fromDateTitle.setForeground(Color.decode("#0b2561"));
		fromDateTitle.setFont(new Font("Serif", Font.PLAIN, 16));
		fromDateTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		fromDateBox.add(fromDateTitle);
		
		fromDateBox.add(Box.createVerticalStrut(8));
		
		// Display mode 3 shows both date and time
		fromCalendarWidget = new JCalendarCombo(3, true);
		fromCalendarWidget.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The combo text cannot be typed, so a date comes only from the calendar pop-up.
		fromCalendarWidget.setEditable(false);
		// hh with a marks a 12-hour clock, so a time of 14:05 shows as 02:05:00 PM.
		fromCalendarWidget.setDateFormat(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"));
		fromCalendarWidget.setBackground(Color.WHITE);
		fromDateBox.add(fromCalendarWidget);
		
		dateSelectionBox.add(fromDateBox);
		// 300 + 40 + 300 = 640, the same width as the path fields above.
		dateSelectionBox.add(Box.createHorizontalStrut(40));
		
		
		final Box toDateBox = Box.createVerticalBox();
		toDateBox.setMaximumSize(new Dimension(300, 70));
		toDateBox.setMinimumSize(new Dimension(300, 70));
		
		JLabel toDateTitle = new JLabel("To Date & Time");
		toDateTitle.setForeground(Color.decode("#0b2561"));
		toDateTitle.setFont(new Font("Serif", Font.PLAIN, 16));
		toDateTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		toDateBox.add(toDateTitle);
		
		toDateBox.add(Box.createVerticalStrut(8));
		
		// Set up the same way as the start widget, so both show the same format.
		toCalendarWidget = new JCalendarCombo(3, true);
		toCalendarWidget.setAlignmentX(Component.LEFT_ALIGNMENT);
		toCalendarWidget.setEditable(false);
		toCalendarWidget.setDateFormat(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"));
		toCalendarWidget.setBackground(Color.WHITE);
		
		toDateBox.add(toCalendarWidget);
		
		dateSelectionBox.add(toDateBox);
		
		vBox.add(dateSelectionBox);
		
		vBox.add(Box.createVerticalStrut(20));
		
		// Heading 2
		JLabel saveToTitle = new JLabel("Save to");
		saveToTitle.setForeground(Color.decode("#0b2561"));
		saveToTitle.setFont(new Font("Serif", Font.BOLD, 16));
		saveToTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		saveToTitle.setMinimumSize(new Dimension(640, 0));
		vBox.add(saveToTitle);
		
		vBox.add(Box.createVerticalStrut(20));
		
		// Select output folder
		JLabel outputTitle = new JLabel("Select your Output Folder");
		outputTitle.setForeground(Color.decode("#0b2561"));
		outputTitle.setFont(new Font("Serif", Font.PLAIN, 16));
		outputTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		outputTitle.setMinimumSize(new Dimension(640, 0));
		vBox.add(outputTitle);
		
		vBox.add(Box.createVerticalStrut(8));
		
		final Box outputBox = Box.createHorizontalBox();
		outputBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		outputField = new JTextField();
		outputField.setMinimumSize(new Dimension(640, 28));
		outputField.setMaximumSize(new Dimension(640, 28));
		outputField.setAlignmentX(Component.LEFT_ALIGNMENT);
		outputBox.add(outputField);
		
		JButton outputFileChooserBtn = new JButton("...");
		outputFileChooserBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same handling as the card-root chooser, filling the output field instead.
				int returnValue = jFileChooser.showOpenDialog(outputBox);
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    outputField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
                }
			}
		});
		
		outputBox.add(outputFileChooserBtn);
		
		vBox.add(outputBox);
		
		vBox.add(Box.createVerticalStrut(30));
		
		JButton extractButton = new JButton("SAVE VIDEOS TO COMPUTER");
		
		// 660 wide fills the inner width left by the 20-pixel borders.
		extractButton.setMinimumSize(new Dimension(660, 0));
		extractButton.setPreferredSize(new Dimension(660, 60));
		extractButton.setMaximumSize(new Dimension(660, 60));
		
		extractButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		extractButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.decode("#999999"), Color.decode("#999999")));
		extractButton.setFont(new Font("Serif", Font.BOLD, 18));
		extractButton.setForeground(Color.WHITE);
		extractButton.setBackground(Color.decode("#40B4E5"));
		// With content-area filling turned off but the button opaque, the plain background color
		// fills the button instead of the look and feel's button painting; the same pair is used
		// on the result buttons.
		extractButton.setContentAreaFilled(false);
		extractButton.setOpaque(true);
		extractButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Validates the form and, only if every check passes, swaps in the progress view
				// and starts the copy.
				startExtractingData();
			}
		});
		
		vBox.add(extractButton);
		
		return vBox;
	}
	
	/*****************************************************************************************
	 * Progress Panel content
	 *****************************************************************************************/
	
	private JComponent getExtractingPanel() {
		// Progress view shown while the task runs; it also creates the progressBar that the task
		// listener updates.
		Box vBox = Box.createVerticalBox();
		
		final Dimension size = new Dimension(700, 450);
		
		vBox.setMinimumSize(size);
		vBox.setMaximumSize(size);
		vBox.setPreferredSize(size);
		vBox.setOpaque(true);
		vBox.setBackground(Color.WHITE);
		
		vBox.setBorder(BorderFactory.createEmptyBorder(80, 20, 60, 20));
		
		// Image component
		ImageIcon im = new ImageIcon(UIHandler.class.getResource("/ic_download.png")); 
		JLabel imageLabel = new JLabel(im);
		imageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		vBox.add(imageLabel);
		
		vBox.add(Box.createVerticalStrut(30));

		JLabel extractingLabel = new JLabel("Extracting & Saving videos to your computer.");
		extractingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		extractingLabel.setVerticalAlignment(SwingConstants.CENTER);
		extractingLabel.setForeground(Color.GRAY);
		extractingLabel.setFont(new Font("Serif", Font.PLAIN, 25));
		extractingLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		vBox.add(extractingLabel);
		
		vBox.add(Box.createVerticalStrut(30));
		
		// 0 to 100 matches the range of SwingWorker progress values, so each event value is set
		// directly.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		// Painting the string shows the percent next to the bar fill.
		progressBar.setStringPainted(true);
		progressBar.setMaximumSize(new Dimension(700, 25));
		progressBar.setPreferredSize(new Dimension(700, 25));
		progressBar.setFont(new Font("Serif", Font.PLAIN, 14));
		progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		vBox.add(progressBar);
		
		return vBox;
	}

	
	/*****************************************************************************************
	 * Result Panel content
	 *****************************************************************************************/
	
	private JComponent getResultPanel(int successCount, int failureCount, final File outputFolder) {
		// Result view built from the task's counts; outputFolder is kept final so the open
		// button's listener can browse it.
		Box vBox = Box.createVerticalBox();
		
		final Dimension size = new Dimension(700, 450);
		
		vBox.setMinimumSize(size);
		vBox.setMaximumSize(size);
		vBox.setPreferredSize(size);
		vBox.setOpaque(true);
		vBox.setBackground(Color.WHITE);
		
		vBox.setBorder(BorderFactory.createEmptyBorder(80, 20, 60, 20));
		
		// Image component
		ImageIcon im = new ImageIcon(UIHandler.class.getResource("/ic_done.png")); 
		JLabel imageLabel = new JLabel(im);
		imageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		vBox.add(imageLabel);
		
		vBox.add(Box.createVerticalStrut(30));

		JLabel msgLabel = new JLabel();
		msgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		msgLabel.setVerticalAlignment(SwingConstants.CENTER);
		msgLabel.setForeground(Color.GRAY);
		msgLabel.setFont(new Font("Serif", Font.PLAIN, 25));
		msgLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// Four cases: only failures, both successes and failures, only successes, or neither,
		// where neither means nothing matched or the folder was empty.
		if (failureCount > 0) {
			if (successCount <= 0) {
				msgLabel.setText("There was error transferring " + failureCount + " videos. Please try again.");
			} else {
				msgLabel.setText(successCount + " videos trasferred successfully.\nThere was error transferring " + failureCount + " videos. Please try again to transfer all videos.");
			}
		} else {
			if (successCount > 0) {
				msgLabel.setText(successCount + " videos trasferred successfully to your computer.");
			} else {
				msgLabel.setText("There was no videos to trasfer matching your search criteria.");
			}
		}
		
		vBox.add(msgLabel);
		
		Box horizontalBox = Box.createHorizontalBox();
		
		horizontalBox.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		
		JButton openButton = new JButton("Open Videos Folder");
		
		openButton.setMinimumSize(new Dimension(270, 0));
		openButton.setPreferredSize(new Dimension(270, 60));
		openButton.setMaximumSize(new Dimension(270, 60));
		
		openButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.decode("#999999"), Color.decode("#999999")));
		openButton.setFont(new Font("Serif", Font.BOLD, 18));
		openButton.setForeground(Color.WHITE);
		openButton.setBackground(Color.decode("#40B4E5"));
		openButton.setContentAreaFilled(false);
		openButton.setOpaque(true);
		openButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the output folder in the system file browser where BROWSE is supported,
				// then exits in every case, including after a failure that is only printed.
				try{
					if(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
					  Desktop.getDesktop().browse(outputFolder.toURI());
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
				System.exit(0);
			}
		});
		
		horizontalBox.add(openButton);
		
		horizontalBox.add(Box.createHorizontalStrut(60));
		
		JButton extractMoreButton = new JButton("Extract More");
		
		extractMoreButton.setMinimumSize(new Dimension(270, 0));
		extractMoreButton.setPreferredSize(new Dimension(270, 60));
		extractMoreButton.setMaximumSize(new Dimension(270, 60));
		
		extractMoreButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.decode("#999999"), Color.decode("#999999")));
		extractMoreButton.setFont(new Font("Serif", Font.BOLD, 18));
		extractMoreButton.setForeground(Color.WHITE);
		extractMoreButton.setBackground(Color.decode("#40B4E5"));
		extractMoreButton.setContentAreaFilled(false);
		extractMoreButton.setOpaque(true);
		extractMoreButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rebuilds the form from scratch, so the folders entered before are gone and must
				// be chosen again.
				mainFrame.remove(rightPanel);
				
				rightPanel = getRightPanelContent();
				
				mainFrame.add(rightPanel);
				
				// revalidate recomputes the layout after the remove and add, and repaint redraws
				// the area the old view covered; the same pair follows every swap.
				mainFrame.revalidate();
				mainFrame.repaint();
			}
		});
		
		horizontalBox.add(extractMoreButton);
		
		vBox.add(horizontalBox);
		
		return vBox;
	}
	
	/**
	 * Scans one folder, copies the files whose time falls in the range into the output folder, and
	 * counts copies and failures for the result view.
	 */
	class ExtractionTask extends SwingWorker<Void, Void> {

	    private File inputFolder;
	    private File outputFolder;
	    
	    /**
	     * Seconds, not milliseconds: the constructor divides both bounds by 1000.
	     */
	    private long startTime;
	    private long endTime;
	    
	    /**
	     * Written on the worker thread and read by done() only after doInBackground finishes.
	     */
	    private int filesCopied = 0;
	    private int errorFiles = 0;
	    
	    public ExtractionTask(File inputFolder, File outputFolder, long startTime, long endTime) {
	    	this.inputFolder = inputFolder;
	    	this.outputFolder = outputFolder;
	    	
	    	// Integer division drops the milliseconds, so a bound of 10,999 ms becomes 10 s and a
	    	// file stamped at second 10 still matches.
	    	this.startTime = startTime / 1000;
	    	this.endTime = endTime / 1000;
	    }
	    
	    /*
	     * Main task. Executed in background thread.
	     */
	    @Override
	    protected Void doInBackground() throws Exception {
	    	File[] allFiles = inputFolder.listFiles();
	    	// A folder that cannot be listed (or is a plain file) gives null; it is reported as a
	    	// failure, not as an empty folder.
	    	if (allFiles == null) {
	    		errorFiles ++;
	    		setProgress(100);
	    		return null;
	    	}
	    	// An empty folder is not an error; done() then shows the no-videos message.
	    	if (allFiles.length == 0) {
	    		setProgress(100);
	    		return null;
	    	}
	    	
	    	// 1 percent shows that scanning has started before any copy step moves the bar.
	    	setProgress(1);
	    	
	    	ArrayList<File> matchingFiles = new ArrayList<File>();
	    	
	    	for (File file : allFiles) {
	    		try {
		    		// Only names starting with L_ are considered; anything else is skipped without
		    		// being counted.
		    		if (file.getName().startsWith("L_")) {
		    			LoopFile loopFile = LoopFile.getLoopFile(file);
		    			// A null result is skipped without counting as an error; only an exception
		    			// thrown while reading the file counts.
		    			if (loopFile != null) {
		    				// Both bounds are inclusive: with a range of 100 to 200 s, files
		    				// stamped at 100 and at 200 are both copied.
		    				if (loopFile.getEpochTime() >= startTime && loopFile.getEpochTime() <= endTime) {
		    					matchingFiles.add(file);
		    				}
		    			}
		    		}
	    		} catch (Exception e) {
	    			errorFiles ++;
	    		}
	    	}
	    	
	    	if (matchingFiles.isEmpty()) {
	    		setProgress(100);
	    		return null;
	    	}
	    	
	    	int fileCounter = 0;
	    	// Each file is worth an equal share: with 4 matches the step is 25, giving progress
	    	// 25, 50, 75 and 100.
	    	double progress = 100.0 / matchingFiles.size();
	    	for (File file : matchingFiles) {
	    		try {
	    			// The counter goes up before the copy, so a failed copy still moves the bar
	    			// forward.
	    			fileCounter++;
	    			// The copy keeps the file name inside the output folder and overwrites a
	    			// same-named file there, so running the same range twice replaces the earlier
	    			// copies.
	    			Files.copy(
	    					FileSystems.getDefault().getPath(file.getAbsolutePath() ,""),
	    					FileSystems.getDefault().getPath(outputFolder.getAbsolutePath() ,file.getName()),
	    					StandardCopyOption.REPLACE_EXISTING);
	    			
	    			filesCopied ++;
	    		} catch (Exception e) {
	    			errorFiles ++;
	    		}
	    		
	    		setProgress((int) (fileCounter * progress));
	    	}

	    	// Ensures the bar ends at 100 even when the cast truncated the last step below it.
	    	setProgress(100);
	    	
	    	try {
	    		// Delays the return by half a second, which keeps the full bar on screen before
	    		// done() replaces the view.
	    		Thread.sleep(500);
	    	} catch (Exception e) {
	    		// ignore
	    	}
	        return null;
	    }
	 
	    /*
	     * Executed in event dispatching thread
	     */
	    @Override
	    protected void done() {
	    	
	    	// Runs on the event dispatch thread after doInBackground returns or throws. errorFiles
	    	// counts a folder that could not be listed, files that failed during the scan and files
	    	// that failed to copy.
	    	mainFrame.remove(rightPanel);
			
	    	// The result view gets the final counts and the same output folder the files were
	    	// copied into.
	    	rightPanel = getResultPanel(filesCopied, errorFiles, outputFolder);
			
			mainFrame.add(rightPanel);
			
			mainFrame.revalidate();
			mainFrame.repaint();
	    }
	}
	
	/**
	 * Runs each check in turn; the first failure shows an error dialog, moves focus to the
	 * offending field and returns without starting anything.
	 */
	private void startExtractingData() {
		String path = sdcardLocationField.getText();
		if (path == null || path.trim().isEmpty()) {
			JOptionPane.showMessageDialog(null, "Please select SafetyCam root folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			sdcardLocationField.requestFocusInWindow();
			return;
		}
		
		File rootFolder = new File(path);
		// Both existence and directory checks are needed, since an existing plain file would also
		// pass the first one.
		if (!rootFolder.exists() || !rootFolder.isDirectory()) {
			JOptionPane.showMessageDialog(null, "Please select valid SafetyCam root folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			sdcardLocationField.requestFocusInWindow();
			return;
		}
		
		// A valid root must contain EVVIVAN with EVENT_VIDEO, EVENT_PHOTO and LOOP_VIDEO inside it,
		// although only LOOP_VIDEO is scanned.
		File evvivanFolder = new File(rootFolder, "EVVIVAN");
		if (!evvivanFolder.exists()) {
			JOptionPane.showMessageDialog(null, "Please select valid SafetyCam root folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			sdcardLocationField.requestFocusInWindow();
			return;
		}
		
		File eventVideoFolder = new File(evvivanFolder, "EVENT_VIDEO");
		File eventPhotoFolder = new File(evvivanFolder, "EVENT_PHOTO");
		File loopFolder = new File(evvivanFolder, "LOOP_VIDEO");
		
		// All three subfolders must exist, or the root is rejected with the same message as the
		// checks above.
		if (!eventVideoFolder.exists() || !eventPhotoFolder.exists() || !loopFolder.exists()) {
			JOptionPane.showMessageDialog(null, "Please select valid SafetyCam root folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			sdcardLocationField.requestFocusInWindow();
			return;
		}
		
		Date fromDate = fromCalendarWidget.getDate();
		Date toDate = toCalendarWidget.getDate();
		
		// Neither bound may lie in the future, checked against the clock at the moment of the
		// click.
		if ((fromDate.getTime() >  System.currentTimeMillis())) {
			JOptionPane.showMessageDialog(null, "From Date & Time can not be more than current time.", "Error", JOptionPane.ERROR_MESSAGE);
			
			fromCalendarWidget.requestFocusInWindow();
			return;
		}
		
		if ((toDate.getTime() >  System.currentTimeMillis())) {
			JOptionPane.showMessageDialog(null, "To Date & Time can not be more than current time.", "Error", JOptionPane.ERROR_MESSAGE);
			
			toCalendarWidget.requestFocusInWindow();
			return;
		}
		
		// Equal times are rejected too, so the range always spans some time.
		if (fromDate.getTime() >= toDate.getTime()) {
			JOptionPane.showMessageDialog(null, "From Date & Time can not be more To Date & Time.", "Error", JOptionPane.ERROR_MESSAGE);
			
			fromCalendarWidget.requestFocusInWindow();
			return;
		}
		
		String outputPath = outputField.getText();
		if (outputPath == null || outputPath.trim().isEmpty()) {
			JOptionPane.showMessageDialog(null, "Please select Output folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			outputField.requestFocusInWindow();
			return;
		}
		
		File outputFolder = new File(outputPath);
		// A folder that does not exist is not created; the user must choose one that already
		// exists.
		if (!outputFolder.exists() || !outputFolder.isDirectory()) {
			JOptionPane.showMessageDialog(null, "Please select valid output folder.", "Error", JOptionPane.ERROR_MESSAGE);
			
			outputField.requestFocusInWindow();
			return;
		}
		
		// The progress view is swapped in before the task starts, so progressBar already exists
		// when the first progress event arrives.
		mainFrame.remove(rightPanel);
		
		rightPanel = getExtractingPanel();
		
		mainFrame.add(rightPanel);
		
		mainFrame.revalidate();
		mainFrame.repaint();
		
	    // The task gets milliseconds and converts them to seconds itself.
	    ExtractionTask task = new ExtractionTask(loopFolder, outputFolder, fromDate.getTime(), toDate.getTime());
	    task.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("progress" == evt.getPropertyName() ) {
			        // SwingWorker delivers progress changes on the event dispatch thread, so the
			        // bar can be set here directly.
			        int progress = (Integer) evt.getNewValue();
			        progressBar.setValue(progress);
				}
			}
		});
	    
	    // execute runs doInBackground on a worker thread and returns at once, so the button
	    // handler finishes while the copy continues.
	    task.execute();
	}
}
