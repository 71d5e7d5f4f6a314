/*
 * Conformance test for the media player API that creates a Player for each sample file under each
 * content type in its group, then for each of four locators, and checks which Control types
 * getControls returns at each life-cycle stage. startTesting drives the loop and toggles the
 * shared expected-control flags as it moves from file to file. After each stage it calls
 * checkControls, which counts control instances against those flags, or checkException, which
 * requires an IllegalStateException before realize and after close. Any mismatch or unexpected
 * exception sets the shared result to FAIL, which is printed and appended to the runner's form at
 * the end.
 */
package test;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class MMED0108 implements BaseClass {
	/**
	 * Content types are consumed in order by contentIndex across all files, in groups sized by
	 * CONTENT_COUNT: AMR.amr takes audio/amr and audio/x-amr, and AAC.mp4 takes the next three.
	 * The 47 entries equal the sum of CONTENT_COUNT, so adding or removing a type means adjusting
	 * the matching count.
	 */
	private static final String[] CONTENT = { "audio/amr",
			"audio/x-amr",
			"audio/mp4",
			"audio/x-mp4",
			"audio/3gpp",

			"audio/amr-wb",
			"audio/x-amr-wb",

			"audio/mp3",
			"audio/x-mp3",
			"audio/mpeg3",
			"audio/x-mpeg3",
			"audio/mpeg",
			"audio/x-mpeg",
			"audio/mpg",
			"audio/x-mpg",

			"audio/wav",
			"audio/x-wav",
			"audio/basic",
			"audio/au",
			"audio/x-au",
			"audio/asf",
			"audio/x-ms-wma",

			"audio/midi",
			"audio/x-midi",
			"audio/mid",
			"audio/x-mid",
			"audio/sp-midi",
			"audio/mobile-xmf",

			"audio/imelody",
			"audio/x-imelody",
			"audio/imy",
			"audio/x-imy",
			"text/x-imelody",
			"audio/x-tone-seq",

			"audio/x-pn-realaudio",
			"audio/vnd.rn-realaudio",
			"video/x-pn-realvideo",
			"video/vnd.rn-realvideo",
			"application/x-pn-realmedia",
			"application/vnd.rn-realmedia",

			"video/mp4",
			"video/x-mp4",
			"video/3gpp",
			"video/asf",
			"video/x-ms-asf",
			"video/x-ms-wmv",

			"image/gif", };

	/**
	 * Resources are loaded relative to this class's package, and the index into this array also
	 * selects the flag changes in startTesting, so the order is part of the expectations. The
	 * first RA.ra is paired with two audio types and the second with four video or application
	 * types, and only the second falls under VIDEO_INDEX.
	 */
	private static final String[] MEDIA_FILE = { "AMR.amr",
			"AAC.mp4",
			"WB.amr",
			"MP3.mp3",
			"WAV.wav",
			"AU.au",
			"WMA.wma",
			"MIDI.midi",
			"XMF.xmf",
			"iMelody.imy",
			"JTS.jts",
			"RA.ra",
			"RA.ra",
			"H263.3gp",
			"WMV.wmv",
			"GIF.gif",
	};

	/**
	 * Used on the final pass with one player each, where subIndex picks the entry and the inner
	 * switch of startTesting ties expectations to positions 0 to 3.
	 */
	private static final String[] LOCATORS = { "device://midi",
			"rtsp://10.22.7.45/pp/IOT/DBA/mult_bit_rate.wmv", "capture://audio",
			"capture://video",
	};

	// number of CONTENT entries tried for each MEDIA_FILE entry
	private static final int[] CONTENT_COUNT = { 2, 3, 2, 8, 2,
			3, 2, 5, 1, 5,
			1, 2, 4, 3, 3,
			1 };

	private static final String INVALID_NAME = "/test/MP3.mp3";

	private static final String TEST_NAME = "MMED0108";

	private static final String VIDEO_CONTROL = "VideoControl";

	private static final int PAUSE = 1000;

	private static final int LONG_PAUSE = 10;

	/**
	 * Files from this index on (second RA.ra, H263, WMV, GIF) get VideoControl setup after
	 * prefetch.
	 */
	private static final int VIDEO_INDEX = 12;

	/**
	 * Locator position that also gets VideoControl setup, and the last locator that is started;
	 * the capture locators after it are only realized and prefetched.
	 */
	private static final int VIDEO_SUB_INDEX = 1;

	private static final int SUCCESS = 0;

	private static final int FAIL = 1;

	Thread thisThread;

	Form frm;

	Player player;

	Control[] controls;

	String playerDescription;

	int numberOfSubtests = 0;

	/**
	 * Once set to FAIL it stays so, while later subtests still run and report.
	 */
	int result = SUCCESS;

	int mediaIndex;

	int contentIndex;

	int subIndex;

	/**
	 * The expectation flags are toggled cumulatively by startTesting rather than set per case, so
	 * each file's expectations depend on every earlier change; at the start only VolumeControl and
	 * StopTimeControl are expected.
	 */
	boolean volumeExpected = true;

	boolean stopTimeExpected = true;

	boolean metaDataExpected = false;

	boolean rateExpected = false;

	boolean pitchExpected = false;

	boolean midiExpected = false;

	boolean toneExpected = false;

	boolean guiExpected = false;

	boolean videoExpected = false;

	boolean recordExpected = false;

	/**
	 * Sleeps one second before each subtest check; an interruption is ignored, so the check just
	 * runs earlier.
	 */
	public void pause() {
		try {
			Thread.currentThread().sleep(PAUSE);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * A subtest passes only when each control type marked expected appears exactly once in
	 * getControls and each unmarked type is absent. A single control that implements two of these
	 * interfaces is counted under both.
	 */
	public void checkControls() {
		pause();

		System.out.println("Subtest " + ++numberOfSubtests);
		System.out.println("- checking controls for " + playerDescription);
		System.out.println("- VolumeControl expected: " + volumeExpected);
		System.out.println("- StopTimeControl expected: " + stopTimeExpected);
		System.out.println("- MetaDataControl expected: " + metaDataExpected);
		System.out.println("- RateControl expected: " + rateExpected);
		System.out.println("- PitchControl expected: " + pitchExpected);
		System.out.println("- MIDIControl expected: " + midiExpected);
		System.out.println("- ToneControl expected: " + toneExpected);
		System.out.println("- GUIControl expected: " + guiExpected);
		System.out.println("- VideoControl expected: " + videoExpected);
		System.out.println("- RecordControl expected: " + recordExpected);

		try {
			controls = player.getControls();
		} catch (Exception e) {
			result = FAIL;

			System.out.println("FAILED: exception for getControls: "
					+ e.toString());
			// Without the array there is nothing to count; the subtest ends already failed.
			return;
		}

		int volumeCount = 0;
		int stopTimeCount = 0;
		int metaDataCount = 0;
		int rateCount = 0;
		int pitchCount = 0;
		int midiCount = 0;
		int toneCount = 0;
		int guiCount = 0;
		int videoCount = 0;
		int recordCount = 0;

		for (int i = 0; i < controls.length; i++) {
			if (controls[i] instanceof VolumeControl) {
				volumeCount++;
			}

			if (controls[i] instanceof StopTimeControl) {
				stopTimeCount++;
			}

			if (controls[i] instanceof MetaDataControl) {
				metaDataCount++;
			}

			if (controls[i] instanceof RateControl) {
				rateCount++;
			}

			if (controls[i] instanceof PitchControl) {
				pitchCount++;
			}

			if (controls[i] instanceof MIDIControl) {
				midiCount++;
			}

			if (controls[i] instanceof ToneControl) {
				toneCount++;
			}

			if (controls[i] instanceof GUIControl) {
				guiCount++;
			}

			if (controls[i] instanceof VideoControl) {
				videoCount++;
			}

			if (controls[i] instanceof RecordControl) {
				recordCount++;
			}
		}

		// For MP3.mp3 the expected set is volume, stop time and metadata, so exactly one of each
		// and zero of every other type are required.
		if ((volumeCount != (volumeExpected ? 1 : 0))
				|| (stopTimeCount != (stopTimeExpected ? 1 : 0))
				|| (metaDataCount != (metaDataExpected ? 1 : 0))
				|| (rateCount != (rateExpected ? 1 : 0))
				|| (pitchCount != (pitchExpected ? 1 : 0))
				|| (midiCount != (midiExpected ? 1 : 0))
				|| (toneCount != (toneExpected ? 1 : 0))
				|| (guiCount != (guiExpected ? 1 : 0))
				|| (videoCount != (videoExpected ? 1 : 0))
				|| (recordCount != (recordExpected ? 1 : 0))) {
			result = FAIL;

			System.out.println("FAILED: invalid controls returned");
			System.out.println("VolumeControl instances returned: "
					+ volumeCount);
			System.out.println("StopTimeControl instances returned: "
					+ stopTimeCount);
			System.out.println("MetaDataControl instances returned: "
					+ metaDataCount);
			System.out.println("RateControl instances returned: " + rateCount);
			System.out.println("PitchControl instances returned: " + pitchCount);
			System.out.println("MIDIControl instances returned: " + midiCount);
			System.out.println("ToneControl instances returned: " + toneCount);
			System.out.println("GUIControl instances returned: " + guiCount);
			System.out.println("VideoControl instances returned: " + videoCount);
			System.out
					.println("RecordControl instances returned: " + recordCount);
		}
	}

	/**
	 * Called on an unrealized player and again on a closed one; getControls must throw
	 * IllegalStateException there, and any other exception or none fails the subtest.
	 */
	public void checkException() {
		pause();

		System.out.println("Subtest " + ++numberOfSubtests);
		System.out.println("- IllegalStateException expected in state "
				+ player.getState());

		boolean exceptionCaught = false;

		try {
			controls = player.getControls();
		} catch (IllegalStateException e) {
			exceptionCaught = true;

			System.out
					.println("SUCCESS: IllegalStateException for getControls: "
							+ e.toString());
		} catch (Exception e) {
			// A different exception leaves exceptionCaught false, so the check below prints a
			// second failure line as well.
			result = FAIL;

			System.out
					.println("FAILED: invalid exception for getControls: "
							+ e.toString());
		}

		if (!exceptionCaught) {
			result = FAIL;

			System.out.println("FAILED: no IllegalStateException for getControls");
		}
	}

	public void startTesting(TestRunner tRun) {
		thisThread = Thread.currentThread();
		frm = tRun.frm;

		System.out.println("TESTING STARTED");
		System.out.println("Test " + TEST_NAME + " is started");

		// Advanced once per subtest, including failed createPlayer calls, so it stays aligned with
		// the CONTENT_COUNT groups; on the locator pass it still advances but is not read.
		contentIndex = 0;

		// the extra last pass (mediaIndex == MEDIA_FILE.length) uses LOCATORS
		for (mediaIndex = 0; mediaIndex <= MEDIA_FILE.length; mediaIndex++) {
			// Each toggle applies to the whole group and persists: MP3 alone expects
			// MetaDataControl (on at 3, off at 4); MIDI and XMF expect rate, pitch and MIDI
			// controls (on at 7, off at 9); JTS alone expects ToneControl; from the second RA.ra
			// on, GUI and video controls are expected; GIF drops VolumeControl and adds
			// RateControl.
			switch (mediaIndex) {
			case 3:
			case 4:
				metaDataExpected = !metaDataExpected;
				break;
			case 7:
			case 9:
				pitchExpected = midiExpected = rateExpected = !rateExpected;
				break;
			case 11:
			case 10:
				toneExpected = !toneExpected;
				break;
			case 12:
				guiExpected = videoExpected = !guiExpected;
				break;
			case 15:
				volumeExpected = !volumeExpected;
				rateExpected = !rateExpected;
				break;
			default:
			}

			for (subIndex = 0; subIndex < (mediaIndex == MEDIA_FILE.length ? LOCATORS.length
					: CONTENT_COUNT[mediaIndex]); subIndex++) {
				if (mediaIndex == MEDIA_FILE.length) {
					switch (subIndex) {
					case 3:
						guiExpected = videoExpected = !guiExpected;
						recordExpected = !recordExpected;
						break;
					case 2:
						volumeExpected = stopTimeExpected = !volumeExpected;
						recordExpected = !recordExpected;
						break;
					case 1:
						stopTimeExpected = !stopTimeExpected;
						midiExpected = !midiExpected;
						break;
					case 0:
						volumeExpected = midiExpected = !midiExpected;
						videoExpected = guiExpected = rateExpected = stopTimeExpected = !stopTimeExpected;
						break;
					default:
					}
				}

				try {
					if (mediaIndex == MEDIA_FILE.length) {
						player = Manager.createPlayer(LOCATORS[subIndex]);
						playerDescription = LOCATORS[subIndex];
					} else {
						// The resource stream is paired with the current content type, so the same
						// file is tried once under each type of its group.
						player = Manager.createPlayer(getClass()
								.getResourceAsStream(MEDIA_FILE[mediaIndex]),
								CONTENT[contentIndex]);
						playerDescription = CONTENT[contentIndex];
					}
				} catch (Exception e) {
					result = FAIL;

					System.out.println("FAILED: exception for createPlayer(): "
							+ e.toString());
					// no player to check: on to the next content type
					contentIndex++;
					continue;
				}

				// This first check runs while the player is still unrealized.
				checkException();

				try {
					player.realize();
				} catch (MediaException e) {
					result = FAIL;

					System.out.println("FAILED: exception for realize(): "
							+ e.toString());
				}

				// Controls are checked after realize, after prefetch and after start, against the
				// same expectations each time.
				checkControls();

				try {
					player.prefetch();
				} catch (MediaException e) {
					result = FAIL;

					System.out.println("FAILED: exception for prefetch(): "
							+ e.toString());
				}

				checkControls();

				// True for media indexes 12 to 15, and on the locator pass only for the RTSP
				// locator.
				if ((mediaIndex >= VIDEO_INDEX)
						&& ((mediaIndex != MEDIA_FILE.length) || (subIndex == VIDEO_SUB_INDEX))) {
					try {
						// A player without a VideoControl has none to set up; checkControls judges if it should.
						VideoControl videoControl = (VideoControl) player.getControl(VIDEO_CONTROL);
						if (videoControl != null) {
							videoControl.initDisplayMode(
									VideoControl.USE_GUI_PRIMITIVE, null);
						}
					} catch (IllegalStateException e) {
						result = FAIL;

						System.out
								.println("FAILED: exception for VideoControl operations: "
										+ e.toString());
					}
				}

				// Every file player and the first two locators are started; the capture locators
				// skip start and its control check.
				if ((mediaIndex != MEDIA_FILE.length)
						|| (subIndex <= VIDEO_SUB_INDEX)) {
					try {
						player.start();
					} catch (MediaException e) {
						result = FAIL;

						System.out.println("FAILED: exception for start(): "
								+ e.toString());
					}

					checkControls();
				}

				// Closing puts the player in the CLOSED state for the following checkException.
				player.close();

				checkException();

				// Dropping the reference before the next createPlayer lets the closed player be
				// collected.
				player = null;
				System.gc();

				contentIndex++;
			}
		}

		System.out.println("Test " + TEST_NAME
				+ ((result == SUCCESS) ? " PASSED" : " FAILED"));

		// Short outcome on the runner's form, alongside the console line above.
		frm.append((result == SUCCESS) ? "Passed" : "Failed");
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
