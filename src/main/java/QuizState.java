/**
 * The letter boxes of one trivia answer, one box a character. Characters the keys cannot type
 * (spaces, punctuation) are filled in from the start and cannot be changed.
 */
final class QuizState {

    // Characters of keys 0-9; pressing a key again steps the box to the next one.
    private static final String[] KEYS = { "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

    /**
     * Number of boxes, equal to the answer's length.
     */
    public int count;
    // The answer in upper case; letters holds the boxes, 0 for an empty one.
    private String answer;
    private char[] letters;
    private int hints;

    QuizState(String answer) {
        this.answer = answer.toUpperCase();
        count = answer.length();
        letters = new char[count];
        for (int i = 0; i < count; i++) {
            // Untypeable characters are filled now, so isFilled and checkAnswer need no special
            // case for them.
            if (!typeable(this.answer.charAt(i))) {
                letters[i] = this.answer.charAt(i);
            }
        }
    }

    private static boolean typeable(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private boolean isFilled() {
        for (int i = 0; i < count; i++) {
            if (letters[i] == 0) {
                return false;
            }
        }
        return true;
    }

    final String letterAt(int i) {
        return (letters[i] == 0) ? "" : String.valueOf(letters[i]);
    }

    /**
     * A keypad digit steps the box through its key's letters and then the digit (A, B, C, 2 for
     * key 2); a QWERTY letter goes in as it is. Returns true when every box is filled.
     */
    final boolean enterKey(int pos, int keyCode) {
        char c = Character.toUpperCase((char) keyCode);
        if (typeable(answer.charAt(pos))) {
            if (keyCode >= '0' && keyCode <= '9') {
                String keys = KEYS[keyCode - '0'];
                // indexOf is -1 for an empty box or a letter of another key, so the box starts at
                // the key's first character; after the last it wraps. Key 2 on 'C' gives '2', on
                // '2' gives 'A'.
                letters[pos] = keys.charAt((keys.indexOf(letters[pos]) + 1) % keys.length());
            } else if (typeable(c)) {
                letters[pos] = c;
            }
        }
        return isFilled();
    }

    /**
     * The Hint button: puts the right letter into the first box that lacks it, which costs a
     * point. Returns true when every box is filled, so the button can become Submit.
     */
    final boolean useHint() {
        for (int i = 0; i < count; i++) {
            // Compares with the answer, so a wrong letter is replaced too, not only an empty box;
            // fixed boxes always match.
            if (letters[i] != answer.charAt(i)) {
                letters[i] = answer.charAt(i);
                // Counted only when a box changed; with every box right a hint costs nothing.
                hints++;
                break;
            }
        }
        return isFilled();
    }

    /**
     * Clears the box at pos (the clear key and the Clear option). Returns true when a letter was
     * taken out, so the answer is incomplete again.
     */
    final boolean clearLetter(int pos) {
        if (letters[pos] == 0 || !typeable(answer.charAt(pos))) {
            return false;
        }
        letters[pos] = 0;
        return true;
    }

    /**
     * Returns the points for a right answer, one a box less one a hint used, or -1 when a box is
     * wrong.
     */
    final int checkAnswer() {
        // Empty boxes hold 0, so an incomplete answer never equals the answer.
        if (!new String(letters).equals(answer)) {
            return -1;
        }
        // A 5-box answer with 2 hints scores 3; more hints than boxes still scores 0.
        return Math.max(count - hints, 0);
    }

    final void revealAnswer() {
        // The hint count is left as it is.
        letters = answer.toCharArray();
    }
}
