package siemens.DirXjdiscover.api.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

import siemens.DirXjdiscover.api.TopManager;

/**
 * Modal message boxes based on {@link JOptionPane}. The title defaults to the application name.
 * Return values are the JOptionPane constants.
 */
public final class JMessageBox {

    private JMessageBox() {
    }

    /**
     * Asks a yes / no / cancel question.
     *
     * @param parent the parent component; may be null
     * @param msg the message (a text or a component)
     * @return {@link JOptionPane#YES_OPTION}, {@link JOptionPane#NO_OPTION} or another value for cancel
     */
    public static int showConfirmDialog(Component parent, Object msg) {
        return showConfirmDialog(parent, msg, null, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Asks a question.
     *
     * @param parent the parent component; may be null
     * @param msg the message
     * @param title the title; null for the application name
     * @param optionType a JOptionPane option type such as {@link JOptionPane#YES_NO_OPTION}
     * @return the chosen option
     */
    public static int showConfirmDialog(Component parent, Object msg, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, msg, title(title), optionType, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows an information message.
     *
     * @param parent the parent component; may be null
     * @param msg the message
     */
    public static void showInformationDialog(Component parent, Object msg) {
        showMessageDialog(parent, msg, null, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows a warning message.
     *
     * @param parent the parent component; may be null
     * @param msg the message
     */
    public static void showWarningDialog(Component parent, Object msg) {
        showMessageDialog(parent, msg, null, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows an error message.
     *
     * @param parent the parent component; may be null
     * @param msg the message
     */
    public static void showErrorDialog(Component parent, Object msg) {
        showMessageDialog(parent, msg, null, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a message with the standard buttons of an option type.
     *
     * @param parent the parent component; may be null
     * @param message the message, e.g. a panel with input fields
     * @param title the title; null for the application name
     * @param optionType a JOptionPane option type such as {@link JOptionPane#OK_CANCEL_OPTION}
     * @param messageType a JOptionPane message type such as {@link JOptionPane#PLAIN_MESSAGE}
     * @return the index of the chosen button (0 = OK or Yes), or {@link JOptionPane#CLOSED_OPTION}
     */
    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType) {
        return JOptionPane.showOptionDialog(parent, message, title(title), optionType, messageType, null, null, null);
    }

    /**
     * Shows a message.
     *
     * @param parent the parent component; may be null
     * @param message the message
     * @param title the title; null for the application name
     * @param messageType a JOptionPane message type
     */
    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title(title), messageType);
    }

    private static String title(String title) {
        if (title != null) {
            return title;
        }
        TopManager topManager = TopManager.getDefault();
        try {
            return topManager != null ? topManager.getAppName() : null;
        } catch (RuntimeException ex) {
            // no title rather than no message, e.g. while the program starts
            return null;
        }
    }
}
