package siemens.DirXjdiscover.api.util;

import java.util.List;
import java.util.Set;

/**
 * Debug trace by category. Categories are switched on by the system property
 * {@code dirxjdiscover.trace}, a comma separated list ({@code *} = all).
 */
public final class Trace {

    private static final Set<String> CATEGORIES = Set.copyOf(List.of(System.getProperty("dirxjdiscover.trace", "").split("\\s*,\\s*"))); //NOI18N

    private Trace() {
    }

    /**
     * @param category the category
     * @return true if the category is traced
     */
    public static boolean isEnabled(String category) {
        return CATEGORIES.contains("*") || CATEGORIES.contains(category); //NOI18N
    }

    /**
     * Prints a trace message if the category is enabled; a null category is always printed.
     *
     * @param category the category, or null
     * @param msg the message
     */
    public static void println(String category, String msg) {
        if (category == null || isEnabled(category)) {
            printlnNC(category, msg);
        }
    }

    /**
     * Prints a trace message without checking the category (the caller did).
     *
     * @param category the category, or null
     * @param msg the message
     */
    public static void printlnNC(String category, String msg) {
        System.err.println(category == null ? msg : "[" + category + "] " + msg); //NOI18N
    }
}
