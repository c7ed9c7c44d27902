/*
 * Abstract MIDlet base that refuses to start until appName has been set, and whose destroy step
 * does nothing.
 */
package app.midlet;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet {
    /**
     * Must be non-null by the time the platform calls startApp, otherwise startup fails with a
     * state-change exception.
     */
    public String appName;

    protected BaseMidlet() {
    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            if (appName == null) {
                throw new MIDletStateChangeException("appName == null");
            }
        } catch (Exception ex) {
            // Any exception from the check, including the one thrown just above, is rethrown as a
            // new MIDletStateChangeException carrying only its message.
            throw new MIDletStateChangeException(ex.getMessage());
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

    }
}
