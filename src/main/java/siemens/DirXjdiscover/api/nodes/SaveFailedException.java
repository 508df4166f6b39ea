package siemens.DirXjdiscover.api.nodes;

/**
 * Saving the changes of a node failed; editing goes on.
 */
public class SaveFailedException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the detail message
     */
    public SaveFailedException(String message) {
        super(message);
    }
}
