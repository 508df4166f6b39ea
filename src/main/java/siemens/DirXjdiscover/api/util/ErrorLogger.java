package siemens.DirXjdiscover.api.util;

/**
 * Logs errors to the standard error stream. Shows no UI and never throws.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /**
     * Logs an error message.
     *
     * @param msg the message
     */
    public static void error(String msg) {
        error(msg, null);
    }

    /**
     * Logs an error message with its cause.
     *
     * @param msg the message
     * @param t the cause, or null
     */
    public static synchronized void error(String msg, Throwable t) {
        System.err.println("ERROR: " + msg); //NOI18N
        if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * Logs an unexpected exception.
     *
     * @param msg the message
     * @param t the exception
     */
    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }
}
