import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

public final class BillboardCanvas extends FullCanvas
{
    private Billboard billboard;
    private DelayedLoader idleWorker;
    private int screenWidth;
    private int screenState = 0;
    public boolean active;
    public boolean ready;
    private TextFont bodyFont;
    private TextFont titleFont;
    private Vector bookmarks;
    private boolean hasLogo;
    private String helpText;

    /**
     * Chooses the help text for the current screenState, wraps it with the shared footer into
     * bookmarks, then schedules a repaint.
     */
    private void refreshText()
    {
        // Closes any open menu before the screen's text is rebuilt.
        hideMenu();

        switch(screenState)
        {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
            case 18:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            {
                helpText = "Welcome to Chartline Mobile.  Now, you can keep track of the latest mobile music hits, charts, artists, news, reviews and more ... right from your phone.\n\nUse UP/DOWN keys to navigate lists.\n\nThe BACK softkey returns you to the previous screen or function.\n\nThe SELECT key or menu option is used to select a highlighted item.\n\nThe MENU softkey presents a list of functions you can perform (including BUY, SELECT, HELP, HOME, etc.).\n\nControls for other options such as play/pause, etc. are described on the individual screens as appropriate.\n\nThe animated Chartline logo is presented when the application is busy accessing information.\n\nIn the Trivia game, input of characters is accomplished by using the numeric keypad or QWERTY keyboard (if supported) as with other applications.\n\nNew questions become available every Wednesday.\n\nTo change your user information or preferences or adjust your subscription, use the My Chartline menu.\n";
                break;
            }

            // These two states get only a short "Exit" body before the shared footer.
            case 13:
            case 30:
            {
                helpText = "Exit";
                break;
            }

            // Any other state leaves helpText null.
            default:
            {
                helpText = null;
                break;
            }
        }

        hasLogo = true;

        // wrap the help text to the screen width, leaving a small margin
        bookmarks = bodyFont.wrapText(helpText
                               + "\n\nDepending on your device, all incoming calls/text messages may be forwarded to your voicemail/inbox while using this application.\n\nFor customer support, please contact us at help@support.example.",
                               screenWidth - 4);

        // Runs last so the next paint sees the newly wrapped bookmarks.
        repaint();
    }

    /**
     * Clears the parent's idleWorker and always returns null.
     */
    static DelayedLoader clearPending(BillboardCanvas parent, DelayedLoader pending)
    {
        return parent.idleWorker = null;
    }
}
