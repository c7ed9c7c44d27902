import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** Job 7: the trivia quiz 14 from req 22, a right and a wrong answer scored, and the result 15. */
public class TriviaJobTest {

    // The letters of the keypad keys 0-9, as a phone's keys show them.
    private static final String[] KEYPAD = {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    /** Types the word into the boxes from the cursor on, a key press per letter step, RIGHT after each. */
    static void answer(String word) throws InterruptedException {
        for (int i = 0; i < word.length(); i++) {
            for (int k = 2; k < KEYPAD.length; k++) {
                // A letter at index n of its key takes n + 1 presses, e.g. 'O' in "MNO" is '6'
                // three times.
                for (int n = KEYPAD[k].indexOf(word.charAt(i)); n >= 0; n--) {
                    EmulatorHarness.key('0' + k);
                }
            }
            EmulatorHarness.key(-4);
        }
    }

    static void openQuiz() throws Exception {
        EmulatorHarness.startAtMainMenu();
        toQuiz();
    }

    static void toQuiz() throws Exception {
        // Four DOWNs from the main menu reach the trivia row, and SELECT sends request 22.
        for (int i = 0; i < 4; i++) {
            EmulatorHarness.key(-2);
        }
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(14);
    }

    @Test
    public void aRightAndAWrongAnswerAreScored() throws Exception {
        openQuiz();
        assertEquals("Which instrument has 88 keys?", ((String[]) JobSteps.field("questions"))[0]);
        answer("PIANO");
        EmulatorHarness.key(-5);
        // One point per letter of the right answer: PIANO scores 5.
        assertEquals(5, JobSteps.field("score"));
        EmulatorHarness.key(-5);
        answer("DUEL");
        EmulatorHarness.key(-5);
        assertEquals("Reveal Answer", ((String[]) JobSteps.field("quizOptions"))[0]);
        // Reveal this one, then take every other question with hints alone, which scores nothing.
        for (int i = 0; i < 100 && EmulatorHarness.screen() == 14; i++) {
            EmulatorHarness.key(-5);
        }
        assertEquals(15, EmulatorHarness.screen());
        // 5 of the 29 letters: 500 / 29 = 17 in integer division.
        assertEquals(5 * 100 / (5 + 4 + 7 + 9 + 4), JobSteps.field("percentScore")); // of all the answers' letters
    }

    @Test
    public void dragOverARowOfOptionsTooManyToFitSelectsThatRow() throws Exception {
        File data = File.createTempFile("quiz", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), ("quiz|Which long word names a person who writes both the words and the music of the"
                + " songs that they then sing on a stage?|SINGERSONGWRITERS\n").getBytes("UTF-8"));
        EmulatorHarness.startWithServer(data.getPath(), Collections.<String, String>emptyMap());
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        toQuiz();
        for (int i = 0; i < 5; i++) {
            // Skip Question is the second option, one DOWN from the first.
            JobSteps.keys(-2, -5); // Skip Question
        }
        assertEquals(true, JobSteps.field("optionsOverflow"));
        int top = (Integer) JobSteps.field("overflowListTop");
        // Half a row height below the list top lands inside the first row, option 0.
        EmulatorHarness.drag(60, top + (Integer) JobSteps.field("overflowRowHeight") / 2);
        assertEquals(0, JobSteps.field("selectedOption"));
    }
}
