/*
 * Exercises the dashcam extraction window end to end through Swing, building a fresh UI before
 * each test and disposing it after. Every read or change of components goes through onEdt, which
 * queues work on the event dispatch thread and blocks the test thread for its result. Clicks go
 * through click, which only queues, so a modal dialog they open can be found with awaitDialog and
 * closed while the test thread stays free. card builds throwaway SafetyCam folders, fill and click
 * drive the form, and dialogMessage and resultMessage read back what the window reports.
 */
package com.evvivan.desktopclient.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as a person would: fields, pickers, buttons and dialogs. Needs a display.
 */
public class UIHandlerTest {

	private static final String SAVE = "SAVE VIDEOS TO COMPUTER";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Seconds since the epoch, the unit that fill and the video names use; JUnit makes a new
	 * instance per test, so each test has its own value.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	private JFrame frame;

	@Before
	public void openWindow() throws Exception {
		frame = onEdt(new Callable<JFrame>() {

			@Override
			public JFrame call() {
				new UIHandler().buildUI();
				// The window is found among all frames because buildUI returns nothing; if none is
				// showing, frame stays null and every test fails on it.
				for (Frame f : Frame.getFrames()) {
					if (f.isShowing() && f instanceof JFrame) {
						return (JFrame) f;
					}
				}
				return null;
			}
		});
	}

	@After
	public void closeWindow() throws Exception {
		onEdt(new Callable<Void>() {

			@Override
			public Void call() {
				frame.dispose();
				return null;
			}
		});
	}

	@Test
	public void windowShowsBothPanelsWithTheSplashImage() throws Exception {
		assertEquals("Evvivan SafetyCam Utilities", frame.getTitle());
		List<String> texts = new ArrayList<String>();
		int images = 0;
		for (JLabel label : find(frame, JLabel.class)) {
			texts.add(label.getText());
			// A label counts as an image only if its icon has a positive width, which is how the
			// splash image is told apart from an icon that failed to load.
			if (label.getIcon() != null && ((ImageIcon) label.getIcon()).getIconWidth() > 0) {
				images++;
			}
		}
		assertTrue(texts.contains("Evvivan SafetyCam"));
		assertTrue(texts.contains("Select your SafetyCam root folder"));
		assertEquals(1, images);
		assertEquals(1, buttons(SAVE).size());
	}

	@Test
	public void folderChosenInTheChooserLandsInItsField() throws Exception {
		final File[] folders = { tmp.newFolder("card"), tmp.newFolder("out") };
		for (int i = 0; i < 2; i++) {
			final File folder = folders[i];
			// The first "..." button fills the root field and the second the output field, as the
			// asserts below expect.
			click("...", i);
			final Window dialog = awaitDialog();
			onEdt(new Callable<Void>() {

				@Override
				public Void call() {
					JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
					chooser.setSelectedFile(folder);
					chooser.approveSelection();
					return null;
				}
			});
		}
		// Approving the chooser may queue further work; this waits for it so the fields hold the
		// chosen paths.
		settle();
		assertEquals(folders[0].getAbsolutePath(), fields().get(0).getText());
		assertEquals(folders[1].getAbsolutePath(), fields().get(1).getText());
	}

	@Test
	public void formChecksShowTheirErrorAndStartNoExtraction() throws Exception {
		String card = card().getAbsolutePath();
		String out = tmp.newFolder("out").getAbsolutePath();
		File noPhotos = card();
		// Removing EVENT_PHOTO leaves an incomplete layout, which must get the same message as an
		// empty folder.
		new File(noPhotos, "EVVIVAN/EVENT_PHOTO").delete();
		String rootMessage = "Please select valid SafetyCam root folder.";
		// Each row is root, from, to, output and the expected message; a single space counts as no
		// folder, equal from and to times are rejected, and the future-time check on From comes
		// before the one on To.
		Object[][] cases = {
				{ " ", now - 60, now, out, "Please select SafetyCam root folder." },
				{ tmp.newFolder("empty").getAbsolutePath(), now - 60, now, out, rootMessage },
				{ noPhotos.getAbsolutePath(), now - 60, now, out, rootMessage },
				{ card, now + 3600, now + 7200, out, "From Date & Time can not be more than current time." },
				{ card, now - 60, now + 3600, out, "To Date & Time can not be more than current time." },
				{ card, now - 60, now - 60, out, "From Date & Time can not be more To Date & Time." },
				{ card, now - 60, now, "", "Please select Output folder." },
				{ card, now - 60, now, out + "/missing", "Please select valid output folder." } };
		for (Object[] c : cases) {
			fill((String) c[0], (Long) c[1], (Long) c[2], (String) c[3]);
			click(SAVE, 0);
			// Closing each dialog before the next row ends its modal loop, so the next click is
			// not held behind it.
			assertEquals(c[4], dialogMessage());
		}
		settle();
		// With no progress bar and the save button still present, no case got past the checks.
		assertTrue(find(frame, JProgressBar.class).isEmpty());
		assertEquals(1, buttons(SAVE).size());
	}

	@Test
	public void extractionCopiesLoopVideosWithinTheRange() throws Exception {
		long from = now - 3600;
		long to = now - 60;
		String atFrom = "L_" + from + "_FA1111111111_1111_000001.mp4";
		String atTo = "L_" + to + "_FA1111111111_1111_000002";
		// Both range ends are inclusive: the files at from and to are copied, those one second
		// outside are not, and the EVT_ name is not copied although it has five parts and an
		// in-range time.
		File card = card(atFrom, atTo, "L_" + (from - 1) + "_FA1111111111_1111_000003.mp4",
				"L_" + (to + 1) + "_FA1111111111_1111_000004.mp4", "EVT_" + from + "_FA1111111111_1111_000005.mp4");
		File out = tmp.newFolder("out");
		// An earlier copy with other content checks that a second extraction replaces the file.
		Files.write(new File(out, atFrom).toPath(), "old".getBytes());

		fill(card.getAbsolutePath(), from, to, out.getAbsolutePath());
		click(SAVE, 0);
		// invokeLater keeps order, so the queued click has run before this, and the progress bar
		// is expected to be in the frame by then.
		final JProgressBar bar = onEdt(new Callable<JProgressBar>() {

			@Override
			public JProgressBar call() {
				return find(frame, JProgressBar.class).get(0);
			}
		});

		assertEquals("2 videos trasferred successfully to your computer.", resultMessage());
		String[] copied = out.list();
		Arrays.sort(copied);
		assertArrayEquals(new String[] { atFrom, atTo }, copied);
		// card writes each file's name as its content, so this proves the "old" bytes were
		// overwritten.
		assertEquals(atFrom, new String(Files.readAllBytes(new File(out, atFrom).toPath())));
		assertEquals(Integer.valueOf(100), onEdt(new Callable<Integer>() {

			@Override
			public Integer call() {
				return bar.getValue();
			}
		}));
	}

	@Test
	public void resultTellsOfNothingMatchedAndOfFailures() throws Exception {
		String noMatch = "There was no videos to trasfer matching your search criteria.";
		// Names that do not parse are skipped without counting as errors.
		assertEquals(noMatch, extract(card("L_x_FA1111111111_1111_000001.mp4", "L_" + now + "_FA1111111111.mp4"), tmp.newFolder("out1")));
		// Extract More brings back the form so the next extraction can run in the same window.
		click("Extract More", 0);
		assertEquals(noMatch, extract(card(), tmp.newFolder("out2")));
		click("Extract More", 0);

		String blocked = "L_" + (now - 60) + "_FA1111111111_1111_000001.mp4";
		File out = tmp.newFolder("out3");
		// A non-empty folder of the same name cannot be replaced, so that copy fails.
		assertTrue(new File(out, blocked + "/inside").mkdirs());
		// One copy succeeds and the other hits the blocked name, so both counts appear in one
		// message.
		assertEquals("1 videos trasferred successfully.\nThere was error transferring 1 videos. Please try again to transfer all videos.",
				extract(card(blocked, "L_" + (now - 120) + "_FA1111111111_1111_000002.mp4"), out));
	}

	@Test
	public void extractMoreBringsBackAFreshForm() throws Exception {
		extract(card(), tmp.newFolder("out"));
		click("Extract More", 0);
		settle();
		assertEquals(1, buttons(SAVE).size());
		assertEquals("", fields().get(0).getText());
		assertEquals("", fields().get(1).getText());
		for (JSpinner picker : find(frame, JSpinner.class)) {
			// Both pickers are reset to the current time, within a minute of now.
			assertTrue(Math.abs(((Date) picker.getValue()).getTime() / 1000 - now) < 60);
		}
	}

	/** Makes a card root with the three EVVIVAN folders and the given files in LOOP_VIDEO. */
	private File card(String... loopVideos) throws Exception {
		File root = tmp.newFolder();
		for (String folder : new String[] { "EVENT_VIDEO", "EVENT_PHOTO", "LOOP_VIDEO" }) {
			new File(root, "EVVIVAN/" + folder).mkdirs();
		}
		for (String name : loopVideos) {
			Files.write(new File(root, "EVVIVAN/LOOP_VIDEO/" + name).toPath(), name.getBytes());
		}
		return root;
	}

	/** Extracts the last hour of the card into the output folder and returns the result message. */
	private String extract(File card, File out) throws Exception {
		// The range is the last hour up to now, so names stamped now - 60 and now - 120 fall
		// inside it.
		fill(card.getAbsolutePath(), now - 3600, now, out.getAbsolutePath());
		click(SAVE, 0);
		return resultMessage();
	}

	private void fill(final String root, final long from, final long to, final String output) throws Exception {
		onEdt(new Callable<Void>() {

			@Override
			public Void call() {
				fields().get(0).setText(root);
				fields().get(1).setText(output);
				List<JSpinner> pickers = find(frame, JSpinner.class);
				// Seconds become milliseconds for Date; index 0 is From and index 1 is To, in tree
				// order.
				pickers.get(0).setValue(new Date(from * 1000));
				pickers.get(1).setValue(new Date(to * 1000));
				return null;
			}
		});
	}

	/** Clicks later on the event dispatch thread, since a modal dialog may hold the click. */
	private void click(final String text, final int index) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// If no button matches, the exception is thrown on the event dispatch thread, not
				// in the test, and the test then fails by timing out in await.
				buttons(text).get(index).doClick();
			}
		});
	}

	/** Closes the error dialog that the last click opened and returns its message. */
	private String dialogMessage() throws Exception {
		final Window dialog = awaitDialog();
		return onEdt(new Callable<String>() {

			@Override
			public String call() {
				dialog.dispose();
				// Disposing the dialog ends its modal loop but leaves its components in place, so
				// the option pane is still found and read.
				return (String) find(dialog, JOptionPane.class).get(0).getMessage();
			}
		});
	}

	/** Waits for the result panel and returns its message. */
	private String resultMessage() throws Exception {
		return await(new Callable<String>() {

			@Override
			public String call() {
				// Null while the result panel is absent keeps await polling.
				if (buttons("Extract More").isEmpty()) {
					return null;
				}
				// The content pane's second component is taken as the result panel, and its first
				// label with text as the message; "" if no label has text.
				for (JLabel label : find(frame.getContentPane().getComponent(1), JLabel.class)) {
					if (label.getText() != null) {
						return label.getText();
					}
				}
				return "";
			}
		});
	}

	private static Window awaitDialog() throws Exception {
		return await(new Callable<Window>() {

			@Override
			public Window call() {
				for (Window window : Window.getWindows()) {
					// File choosers and option panes both show in a JDialog, so one probe serves
					// both.
					if (window.isShowing() && window instanceof JDialog) {
						return window;
					}
				}
				return null;
			}
		});
	}

	private List<JTextField> fields() {
		List<JTextField> fields = new ArrayList<JTextField>();
		for (JTextField field : find(frame, JTextField.class)) {
			// The exact-class test leaves out subclasses such as the formatted text fields inside
			// the date spinners, leaving only the root and output fields.
			if (field.getClass() == JTextField.class) {
				fields.add(field);
			}
		}
		return fields;
	}

	private List<JButton> buttons(String text) {
		List<JButton> buttons = new ArrayList<JButton>();
		for (JButton button : find(frame, JButton.class)) {
			if (text.equals(button.getText())) {
				buttons.add(button);
			}
		}
		return buttons;
	}

	/**
	 * Depth first, parent before children, in the container's order, so index 0 is the component
	 * placed first.
	 */
	private static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Polls the probe on the event dispatch thread until it gives a value, for up to ten seconds. */
	private static <T> T await(Callable<T> probe) throws Exception {
		// Up to 200 rounds 50 ms apart is about ten seconds, plus whatever time each onEdt call
		// takes.
		for (int i = 0; i < 200; i++) {
			T value = onEdt(probe);
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the event dispatch thread has handled all that was queued before. */
	private static void settle() throws Exception {
		// An empty task returns only after every task queued before it, because the event queue
		// runs tasks in order.
		onEdt(new Callable<Void>() {

			@Override
			public Void call() {
				return null;
			}
		});
	}

	private static <T> T onEdt(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		SwingUtilities.invokeLater(task);
		// Waits up to ten seconds; an exception from the work comes back as an ExecutionException,
		// and calling this on the event dispatch thread itself would block until the timeout.
		return task.get(10, TimeUnit.SECONDS);
	}
}
