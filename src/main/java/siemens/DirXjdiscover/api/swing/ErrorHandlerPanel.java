package siemens.DirXjdiscover.api.swing;

import java.awt.Component;

/**
 * A panel that owns an {@link ErrorManager}: the input beans inside it report their errors there.
 */
public class ErrorHandlerPanel extends JBasePanel {

    private final ErrorManager errorManager = new ErrorManager();

    /**
     * Creates the panel.
     */
    public ErrorHandlerPanel() {
    }

    /**
     * Returns the error manager of this panel.
     *
     * @return the error manager
     */
    public ErrorManager getErrorManager() {
        return errorManager;
    }

    /**
     * Finds the error manager of the nearest ErrorHandlerPanel that is the component itself or one of its ancestors.
     *
     * @param c the component
     * @return the error manager, or null if there is no such panel
     */
    public static ErrorManager findErrorManager(Component c) {
        for (Component p = c; p != null; p = p.getParent()) {
            if (p instanceof ErrorHandlerPanel panel) {
                return panel.getErrorManager();
            }
        }
        return null;
    }
}
