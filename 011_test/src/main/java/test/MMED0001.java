/*
 * Tests Manager.createPlayer(InputStream, String) against many stream and content-type pairs and
 * reports a single pass or fail. startTesting sends every case to one of two checkers.
 * checkCreation expects a player in the UNREALIZED state and then closes it; checkException
 * expects exactly the exception named by its three flags. Both checkers number their subtests,
 * print progress to standard output and set the shared result field to FAIL on any mismatch.
 * Nothing resets result, so one failed subtest fails the whole test, and the verdict is printed
 * and appended to the runner's form at the end.
 */
package test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * TestRunner creates this class reflectively with newInstance, so it relies on the implicit public
 * no-argument constructor.
 */
public class MMED0001 implements BaseClass
{

    /**
     * Each of these 23 types is paired twice: with the shared resource stream, where a player is
     * expected, and with a null stream, where IllegalArgumentException is expected.
     */
    private static final String[] CONTENT =
    {// correct content types
        "audio/amr", "audio/x-amr", "audio/mp4", "audio/x-mp4", "audio/mp3", "audio/x-mp3", "audio/mpeg3",
        "audio/x-mpeg3", "audio/mpeg", "audio/x-mpeg", "audio/wav", "audio/x-wav", "audio/midi", "audio/x-midi",
        "audio/mid", "audio/x-mid", "audio/sp-midi", "audio/imelody", "audio/x-imelody", "audio/imy",
        "audio/x-imy", "text/x-imelody", "audio/x-tone-seq"
    };

    /** array of content type aliases */
    private static final String[] NAME =
    {
        "AMR", "MIDI", "iMelody"
    };

    /** array of file extensions for content types */
    private static final String[] EXTENSION =
    {
        "amr", "mp4", "3gp", "3ga", "mp3", "wav", "mid", "midi", "imy", "txt"
    };

    // elements of Tone Sequence
    private static final byte tempo = 30;
    private static final byte duration = 8;
    /**
     * ToneControl.C4 is middle C, MIDI note 60, so D4, E4 and G4 sit 2, 4 and 7 semitones above
     * it.
     */
    private static final byte C4 = ToneControl.C4;       // MIDI note value
    private static final byte D4 = 62;       // MIDI note value
    private static final byte E4 = 64;       // MIDI note value
    private static final byte G4 = 67;       // MIDI note value
    /**
     * mySequence below starts with VERSION 1 and TEMPO 30 and defines block 0 of eight events,
     * which plays nothing on its own. It then plays block 0, eight more events, block 0 again, and
     * five closing notes, each with duration 8.
     */
    private static final byte rest = ToneControl.SILENCE;   // silence

    // Tone Sequence to test
    private static final byte[] mySequence =
    {
        ToneControl.VERSION, 1,
        ToneControl.TEMPO, tempo,
        ToneControl.BLOCK_START, 0,
        E4, duration,
        D4, duration,
        C4, duration,
        E4, duration,
        E4, duration,
        E4, duration,
        E4, duration,
        rest, duration,
        ToneControl.BLOCK_END, 0,
        ToneControl.PLAY_BLOCK, 0,
        D4, duration,
        D4, duration,
        D4, duration,
        rest, duration,
        E4, duration,
        G4, duration,
        G4, duration,
        rest, duration,
        ToneControl.PLAY_BLOCK, 0,
        D4, duration,
        D4, duration,
        E4, duration,
        D4, duration,
        C4, duration
    };

    // check for invalid content type
    private static final String INVALID_CONTENT = "INVALID CONTENT";

    /** check for invalid stream name */
    private static final String INVALID_NAME = "MANIFEST";

    /** file path prefix */
    private static final String URL_PREFIX = "/test/";
    /** non-existent file */
    private static final String EMPTY_FILE = "dummy.txt";

    /** name of test */
    private static final String TEST_NAME = "MMED0001";

    /** stream name for invalid null content type test */
    private static final String FILE_NAME = URL_PREFIX
                                            + INVALID_NAME
                                            + "."
                                            + EXTENSION[EXTENSION.length - 1];

    /** description of null parameter */
    private static final String NULL_DESCRIPTION = "null";

    /** description of tone sequence parameter */
    private static final String TONE_DESCRIPTION = "Tone Sequence";

    /**description of exception input stream */
    private static final String EXCEPTION_DESCRIPTION = "Exception stream";

    /** returned result - success */
    private static final int SUCCESS = 0;

    /** returned result - fail */
    private static final int FAIL = 1;

    Thread thisThread; // current thread
    /**
     * This is the runner's form, taken in startTesting, and it receives the final Passed or Failed
     * line.
     */
    Form frm;          // current Form on display

    /**
     * The counter is incremented before each subtest prints, so numbering starts at 1; a full run
     * reaches 89.
     */
    int numberOfSubtests = 0; // number of subtests
    int result = SUCCESS;     // the result of this test

    /**
     * Shared by all subtests; holds the last player createPlayer returned, closed once checked.
     */
    Player player; // Player to test

    /** checks for subtest */
    public void checkCreation(InputStream stream, String name, String type)
    {
        System.out.println("Subtest " + ++numberOfSubtests);

        System.out.println("- creation expected: stream = " + name + ", type = "
                + (type == null ? NULL_DESCRIPTION : type));

        try
        {
            player = Manager.createPlayer(stream, type);
        }
        catch (Exception e)
        {
            result = FAIL;
            System.out.println("FAILED: exception for createPlayer: "
                    + e.toString());
        }

        // instanceof yields false for null, so a null player also lands here. A player that was
        // just created and never realized should still report UNREALIZED.
        if (!(player instanceof Player))
        {
            result = FAIL;
            System.out.println("FAILED: player isn't an instance of Player");
        }
        else if (player.getState() != Player.UNREALIZED)
        {
            result = FAIL;
            System.out.println("FAILED: invalid state: " + player.getState());
        }

        // Closing releases the player before the next subtest assigns the shared field again.
        if (player != null)
        {
            player.close();
        }
    }

    /** checks for the exception thrown */
    public void checkException(InputStream stream, String name, String type,
                               boolean needIAE, boolean needME, boolean needIOE)
    {
        System.out.println("Subtest " + ++numberOfSubtests);

        // For example, needIAE false and needME true prints "- MediaException expected: ...".
        System.out.println("- " + (needIAE ? "IllegalArgument"
                                      : (needME ? "Media" : "IO"))
                + "Exception expected: stream = " + name + ", type = "
                + (type == null ? NULL_DESCRIPTION : type));

        // These flags record which exception actually arrived, and they are compared with the
        // required flags after the try.
        boolean gotIAE = false;
        boolean gotME = false;
        boolean gotIOE = false;

        try
        {
            // If creation succeeds, the player is closed at once and all three flags stay false,
            // so the comparison below fails whenever an exception was required.
            player = Manager.createPlayer(stream, type);
            player.close();
        }
        catch (IllegalArgumentException e)
        {
            gotIAE = true;
            // A caught exception of the wrong type only prints FAILED here; result is set by the
            // flag comparison below.
            System.out.println((needIAE ? "SUCCESS" : "FAILED")
                    + ": IllegalArgumentException for createPlayer: " + e.toString());
        }
        catch (MediaException e)
        {
            gotME = true;
            System.out.println((needME ? "SUCCESS" : "FAILED")
                    + ": MediaException for createPlayer: " + e.toString());
        }
        catch (IOException e)
        {
            gotIOE = true;
            System.out.println((needIOE ? "SUCCESS" : "FAILED")
                    + ": IOException for createPlayer: " + e.toString());
        }
        catch (Exception e)
        {
            // An exception of any other type sets FAIL directly, and because no flag was raised,
            // the comparison below reports it again.
            result = FAIL;
            System.out
            .println("FAILED: invalid exception for createPlayer: "
                    + e.toString());
        }

        // For example, when a MediaException is required but IllegalArgumentException arrives,
        // gotIAE (true) differs from needIAE (false), so the subtest fails.
        if (gotIAE != needIAE || gotME != needME || gotIOE != needIOE)
        {
            result = FAIL;
            System.out.println("FAILED: no required exception for createPlayer");
        }
    }

    /**
     * Runs all subtests in a fixed order on the caller's thread; TestRunner moves to the next
     * listed class only after this returns.
     */
    public void startTesting(TestRunner runner)
    {
        thisThread = Thread.currentThread();
        frm = runner.frm;
        System.out.println("TESTING STARTED");
        System.out.println("Test " + TEST_NAME  + " is started");

        // FILE_NAME is "/test/MANIFEST.txt", whose leading slash makes it an absolute resource
        // path. This one stream object, null if the resource is absent, is passed to all 23
        // creation checks and to the invalid-type check. The names built in the loops below have
        // no slash and resolve under this class's package.
        InputStream is = getClass().getResourceAsStream(FILE_NAME);
        // Every read on this stream throws IOException; it is used in the last subtest, with a
        // null type.
        InputStream exceptionIS = new ExceptionStream();

        // 23 iterations of two subtests each give subtests 1 to 46.
        for (int index = 0; index < CONTENT.length; index++)
        {
            //  correct types with a valid name
            checkCreation(is, FILE_NAME, CONTENT[index]);

            //  null stream and IllegalArgumentException
            checkException(null, NULL_DESCRIPTION, CONTENT[index], true, false, false);
        }

        // MediaException for stream with invalid type and valid name
        checkException(is, FILE_NAME, INVALID_CONTENT, false, true, false);

        /* files with null content type
         * file name format is NAME.EXTENSION */
        for (int index = 0; index < EXTENSION.length; index++)
        {
            // For each extension, the names AMR, MIDI and iMelody are tried (e.g. "MIDI.mid") with
            // a null type, so the player must work out the content from the stream alone. The 10
            // extensions times 4 names give 40 subtests.
            for (int j = 0; j < NAME.length; j++)
            {
                String name = NAME[j] + "." + EXTENSION[index];
                // null type
                checkCreation(getClass().getResourceAsStream(name), name, null);
            }

            // invalid name
            String name = INVALID_NAME + "." + EXTENSION[index];
            // The invalid name with each extension, e.g. "MANIFEST.amr", still goes through
            // checkCreation, which expects a player.
            checkCreation(getClass().getResourceAsStream(name), name, null);
        }


        // Tone Sequence
        checkCreation(new ByteArrayInputStream(mySequence),
                      TONE_DESCRIPTION,
                      null);

        // exception input stream
        checkCreation(exceptionIS,
                      EXCEPTION_DESCRIPTION,
                      null);

        // result reflects every subtest, since any mismatch along the way set it to FAIL.
        System.out.println("Test "
                           + TEST_NAME
                           + (result == SUCCESS ? " PASSED" : " FAILED"));

        frm.append(result == SUCCESS ? "Passed" : "Failed");
    }

    public void pauseApp()
    {}

    public void destroyApp(boolean unconditional)
    {}

}
