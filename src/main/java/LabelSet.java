/**
 * Fixed captions read by the canvas. The canvas writes element 0 of quizOptions and
 * ringtoneOptions, so those two arrays are shared working copies, not constants.
 */
final class LabelSet {

    // The options list of screen 23, in the order onOptionSelected handles them.
    public static String[] accountOptions = { "SMS Preferences", "Customize", "My Alerts", "My Account" };

    // Captions of the six main-menu tabs, also drawn as the title of each tab's screens.
    public static String[] tabTitles = { "Charts", "News", "Artists", "Concerts", "Trivia", "Settings" };

    // Quiz options for actions 2 (Hint, or Submit once every letter is in), 3 and 4.
    public static String[] quizOptions = { "Hint", "Skip Question", "Clear Letter" };

    // After a wrong answer: actions 1 and 5.
    public static String[] retryButtons = { "Reveal Answer", "Next" };

    // After a right or revealed answer: action 5.
    public static String[] nextButtons = { "Next" };

    // The preview page's options, in the order onDetailSelected handles them; [0] is replaced
    // before each use.
    public static String[] ringtoneOptions = { "Buy This Ringtone", "Artist Info", "Get Artist Update", "More From This Artist" };
}
