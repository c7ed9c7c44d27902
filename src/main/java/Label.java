import javax.microedition.lcdui.Canvas;

/**
 * One-line text entry field with a cursor. A key whose code is a character (keypad digits, the
 * letters of a QWERTY keyboard) goes in at the cursor until maxLength; the clear key (-8)
 * deletes before the cursor and LEFT/RIGHT move it. There is no multi-tap: the profile's number
 * fields need one digit a press, and the zip field gets no blink tick that could end one.
 */
final class Label {

    private TextFont font;
    private String text;
    private int maxLength;
    private int cursor;

    // The cursor starts at 0; resetCursor puts it after preset text.
    Label(TextFont font, String text, int maxLength) {
        this.font = font;
        this.text = text;
        this.maxLength = maxLength;
    }

    final void processKey(int keyCode, int gameAction) {
        // Every code from the space character up counts as a character; the negative codes of
        // special keys fall through to the checks below.
        if (keyCode >= ' ') {
            if (!isFull()) {
                // Inserts at the cursor, not at the end, so text typed after moving LEFT lands in
                // the middle.
                text = text.substring(0, cursor) + (char) keyCode + text.substring(cursor);
                cursor++;
            }
        } else if (keyCode == -8) {
            // At the start of the text the clear key does nothing.
            if (cursor > 0) {
                text = text.substring(0, cursor - 1) + text.substring(cursor);
                cursor--;
            }
        } else if (gameAction == Canvas.LEFT) {
            cursor = Math.max(cursor - 1, 0);
        } else if (gameAction == Canvas.RIGHT) {
            cursor = Math.min(cursor + 1, text.length());
        }
    }

    final boolean isFull() {
        return text.length() >= maxLength;
    }

    // The phone number and zip fields are valid when they hold maxLength digits.
    final boolean isValid() {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        // A shorter all-digit text is invalid, and so is preset text longer than maxLength, which
        // the constructor does not cut.
        return text.length() == maxLength;
    }

    final void resetCursor() {
        cursor = text.length();
    }

    // Called on each cursor blink; the canvas draws the caret from its own flag and getCursorX,
    // so the field has nothing to change.
    final void toggleCursor() {
    }

    // Pixels from the start of the text to the cursor.
    final int getCursorX() {
        // cursor stays between 0 and text.length(), so substring cannot throw.
        return font.stringWidth(text.substring(0, cursor));
    }

    public final String toString() {
        return text;
    }
}
