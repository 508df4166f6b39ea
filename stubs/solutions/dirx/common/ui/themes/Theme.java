/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.themes;

/**
 * The design of the running application: flat (DirX light or dark) or legacy (classic or legacy theme).
 */
public final class Theme {

    private static volatile boolean flat;

    private Theme() {
    }

    /**
     * Tells whether the flat design is active. Fixed for the whole run once the theme is loaded.
     *
     * @return true for a DirX theme, false for a classic or legacy theme
     */
    public static boolean isFlat() {
        return flat;
    }

    /**
     * Sets the design; called by the theme loader when it installs the look and feel.
     *
     * @param isFlat true when a flat (DirX) look and feel is installed
     */
    public static void setFlat(boolean isFlat) {
        flat = isFlat;
    }

    /**
     * The theme names. The persisted form of a name is {@code String.valueOf(name)}.
     */
    public enum Name {
        /** DirX light, flat. */
        DIRX_LIGHT,
        /** DirX dark, flat. */
        DIRX_DARK,
        /** Classic theme of older versions, legacy layout. */
        CLASSIC,
        /** Legacy theme of older versions, legacy layout. */
        LEGACY;

        /**
         * Tells whether a stored name is the classic theme.
         *
         * @param name the stored name, may be null
         * @return true for {@link #CLASSIC}
         */
        public static boolean isClassic(String name) {
            return CLASSIC.name().equals(name);
        }

        /**
         * Tells whether a stored name is the legacy theme.
         *
         * @param name the stored name, may be null
         * @return true for {@link #LEGACY}
         */
        public static boolean isLegacy(String name) {
            return LEGACY.name().equals(name);
        }

        /**
         * Tells whether a stored name is DirX light.
         *
         * @param name the stored name, may be null
         * @return true for {@link #DIRX_LIGHT}
         */
        public static boolean isDirXLight(String name) {
            return DIRX_LIGHT.name().equals(name);
        }

        /**
         * Tells whether a stored name is DirX dark.
         *
         * @param name the stored name, may be null
         * @return true for {@link #DIRX_DARK}
         */
        public static boolean isDirXDark(String name) {
            return DIRX_DARK.name().equals(name);
        }
    }
}
