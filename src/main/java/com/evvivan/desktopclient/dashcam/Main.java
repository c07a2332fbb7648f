/*
 * Starts the desktop client by building its window on the Swing event dispatch thread.
 */
package com.evvivan.desktopclient.dashcam;

import javax.swing.SwingUtilities;

public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				new UIHandler().buildUI();
			}
		});
	}
}
