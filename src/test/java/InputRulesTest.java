import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** Rules of Label entry (the first run's profile form 28) and of QuizState's boxes and hints (quiz 14). */
public class InputRulesTest {

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    /**
     * Start-up waits for the trial screen 34, and on a first run its -7 opens the profile form 28.
     */
    private static void openProfileForm() throws Exception {
        EmulatorHarness.startWithServer(null, Collections.<String, String>emptyMap());
        EmulatorHarness.waitForScreen(34);
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(28);
    }

    @Test
    public void keysGoInAtTheCursorClearDeletesBeforeItAndAFullFieldMovesOn() throws Exception {
        openProfileForm();
        // LEFT twice moves the cursor between "555" and "12", so the '9' goes in there: "555" +
        // "9" + "12" = "555912".
        EmulatorHarness.type("55512");
        EmulatorHarness.key(-3);
        EmulatorHarness.key(-3);
        EmulatorHarness.key('9');
        assertEquals("555912", JobSteps.field("phoneField").toString());
        // Clear deletes the '9' before the cursor. Three RIGHTs then pass "12", and the phone
        // fills to ten digits with "34567".
        EmulatorHarness.key(-8);
        for (int i = 0; i < 3; i++) {
            EmulatorHarness.key(-4); // the third stops at the end
        }
        EmulatorHarness.type("34567");
        assertEquals("5551234567", JobSteps.field("phoneField").toString());
        // A full phone field moves the focus to the zip, index 1.
        assertEquals(1, JobSteps.field("activeFieldIndex"));
        // The zip holds five digits, so the sixth key adds nothing.
        EmulatorHarness.type("123456");
        assertEquals("12345", JobSteps.field("zipField").toString());
    }

    @Test
    public void onlyFullAllDigitFieldsAreSent() throws Exception {
        openProfileForm();
        // Ten characters fill the phone and move the focus on, so "12345" fills the zip. The '*'
        // alone keeps SUBMIT on 28.
        EmulatorHarness.type("555123456*12345"); // a full phone with a '*'
        EmulatorHarness.key(-7);
        assertEquals(28, EmulatorHarness.screen());
        EmulatorHarness.key(-1);
        EmulatorHarness.key(-8);
        EmulatorHarness.type("7"); // the phone is right and the focus moves on to the zip
        EmulatorHarness.key(-8); // a zip of four digits
        EmulatorHarness.key(-7);
        assertEquals(28, EmulatorHarness.screen());
        EmulatorHarness.type("5");
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(2);
        assertEquals("5551234567", EmulatorHarness.get(JobSteps.field("billboard"), "msisdn"));
    }

    @Test
    public void aHintCostsAPointAndAClearedBoxTakesSubmitBack() throws Exception {
        TriviaJobTest.openQuiz(); // the answer is PIANO
        EmulatorHarness.key(-5); // Hint puts in the P
        EmulatorHarness.key(-4);
        TriviaJobTest.answer("I");
        for (int i = 0; i < 5; i++) {
            EmulatorHarness.key('2'); // A, B, C, 2, A
        }
        EmulatorHarness.key(-4);
        TriviaJobTest.answer("NO");
        // With every box filled, the first option turns from Hint to Submit.
        assertEquals("Submit", ((String[]) JobSteps.field("quizOptions"))[0]);
        EmulatorHarness.key(-8); // empties the box at the cursor, the last
        assertEquals("Hint", ((String[]) JobSteps.field("quizOptions"))[0]);
        TriviaJobTest.answer("O");
        EmulatorHarness.key(-5);
        // A right five-letter answer scores 5, and the hint takes one point off: 5 - 1 = 4.
        assertEquals(4, JobSteps.field("score"));
    }
}
