/*
 * Checks how LoopFile splits a file name into epoch time, camera id, serial number and counter,
 * and when it gives null instead.
 */
package com.evvivan.desktopclient.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class LoopFileTest {

	@Test
	public void parsesFiveUnderscorePartsBeforeTheFirstDot() {
		// Only the text before the first dot is split, so the extra underscore in ".x_y" does not
		// add a part, yet getName keeps the whole name.
		LoopFile withDots = LoopFile.getLoopFile(new File("L_1700000000_FA1111111111_1111_000002.x_y.mp4"));
		assertEquals(1700000000L, withDots.getEpochTime());
		assertEquals("FA1111111111", withDots.getCameraId());
		assertEquals("1111", withDots.getSerialNumber());
		assertEquals("000002", withDots.getFileCounter());
		assertEquals("L_1700000000_FA1111111111_1111_000002.x_y.mp4", withDots.getName());
		// A name with no dot at all still parses.
		assertEquals("000003", LoopFile.getLoopFile(new File("L_1700000000_FA1111111111_1111_000003")).getFileCounter());
	}

	@Test
	public void givesNullForOtherPartCountsAndANonNumericTime() {
		// Four parts are too few and six too many; a time holding a letter fails the numeric
		// parse.
		assertNull(LoopFile.getLoopFile(new File("L_1700000000_FA1111111111_1111.mp4")));
		assertNull(LoopFile.getLoopFile(new File("L_1700000000_FA1111111111_1111_000002_x.mp4")));
		assertNull(LoopFile.getLoopFile(new File("L_17000000O0_FA1111111111_1111_000002.mp4")));
	}
}
