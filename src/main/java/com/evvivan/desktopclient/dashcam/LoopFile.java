package com.evvivan.desktopclient.dashcam;

import java.io.File;

/**
 * 
 * Denotes a video file. Examples: EVT_1491308667458_FA1111111111_1111_000003(no extension)
 * EVT_1481883095151_FA1111111111_1111_000004.mp4 EVT_1481883062090_FA1111111111_1111_000002.mp4
 * EVT_1481882527104_FA1111111111_1111_000000.mp4
 */
public class LoopFile {

	private String filePath;

	/**
	 * Keeps the extension.
	 */
	private String name;

	//Example: 1481883062090 , epoch time
	private long epochTime;

	// Example: FA1111111111
	private String cameraId;

	//Example: 1111
	private String serialNumber;

	//Example: 000002
	private String fileCounter;

	/**
	 * Parses the underscore-separated file name (without extension);
	 * returns null if it does not have five parts or cannot be parsed.
	 */
	static LoopFile getLoopFile(File f) {
		try {
			LoopFile lf = new LoopFile();
			lf.filePath = f.getAbsolutePath();
			lf.name = f.getName();
			String nameToParse = f.getName();
			if(nameToParse.contains(".")) {
				// Cuts at the first dot; dotless names are parsed whole.
				nameToParse = nameToParse.substring(0, nameToParse.indexOf("."));
			}
			String[] details = nameToParse.split("_");
			// The first part is never read, so any prefix passes.
			if (details.length != 5) {
				//Not a video file
				return null;
			}
			// A non-numeric time part throws here; the catch then returns null.
			lf.epochTime = Long.parseLong(details[1]);
			lf.cameraId = details[2];
			lf.serialNumber = details[3];
			lf.fileCounter = details[4];
			return lf;
		} catch (Exception e) {
			// Any failure, including a null file, yields null.
			return null;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public String getName() {
		return name;
	}

	public long getEpochTime() {
		return epochTime;
	}

	public String getCameraId() {
		return cameraId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getFileCounter() {
		return fileCounter;
	}
}
