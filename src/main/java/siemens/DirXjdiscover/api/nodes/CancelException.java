package siemens.DirXjdiscover.api.nodes;

/**
 * An edit, save or reset was cancelled by the user or the node.
 */
public class CancelException extends Exception {

    /** Creates the exception without a message. */
    public CancelException() {
    }

    /**
     * Creates the exception.
     *
     * @param message the detail message
     */
    public CancelException(String message) {
        super(message);
    }
}
