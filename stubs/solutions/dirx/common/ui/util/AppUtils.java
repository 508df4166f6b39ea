/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.util;

/**
 * Application related helpers.
 */
public final class AppUtils {

    private static final String APP_ID = "DirXjdiscover"; //NOI18N

    private AppUtils() {
    }

    /**
     * Qualifies a key with the application id, so that products sharing a settings store do not collide.
     *
     * @param key the key
     * @return {@code "DirXjdiscover." + key}
     */
    public static String addAppPrefix(String key) {
        return APP_ID + '.' + key;
    }
}
