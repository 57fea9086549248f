package Common;

/**
 * The notice shown at start-up (Constants.notify); the notice page itself is opened in the
 * HelpViewer by VJ.CheckForNotice.
 */
public class Notification {
}
