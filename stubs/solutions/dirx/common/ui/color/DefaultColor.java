/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.color;

import java.awt.Color;

/**
 * Fixed colours that do not depend on the theme.
 */
public final class DefaultColor {

    /** Opaque white. */
    public static final Color WHITE = Color.WHITE;

    /** Opaque gray. */
    public static final Color GRAY = Color.GRAY;

    private DefaultColor() {
    }

    /**
     * Returns a colour with transparency.
     *
     * @param r red, 0 to 255
     * @param g green, 0 to 255
     * @param b blue, 0 to 255
     * @param alpha alpha, 0 (transparent) to 255 (opaque)
     * @return the colour
     */
    public static Color of(int r, int g, int b, int alpha) {
        return new Color(r, g, b, alpha);
    }
}
