package siemens.DirXjdiscover.api.nodes;

/**
 * Discarding the changes of a node failed; editing goes on.
 */
public class ResetFailedException extends Exception {

    /** Creates the exception without a message. */
    public ResetFailedException() {
    }
}
