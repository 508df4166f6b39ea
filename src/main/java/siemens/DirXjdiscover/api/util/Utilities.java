package siemens.DirXjdiscover.api.util;

import java.util.Objects;

/**
 * Small general helpers.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * @param s a string
     * @return null for null, empty or blank strings, else s
     */
    public static String nullString(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    /**
     * Null-safe equals; two nulls are equal.
     *
     * @param a first object
     * @param b second object
     * @return true if both are null or equal
     */
    public static boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
