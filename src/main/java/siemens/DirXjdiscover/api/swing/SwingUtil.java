package siemens.DirXjdiscover.api.swing;

import java.awt.Color;

/**
 * Small Swing helpers.
 */
public final class SwingUtil {

    private SwingUtil() {
    }

    /**
     * Returns the candidate foreground colour that contrasts more with a background.
     *
     * @param background the background colour
     * @param candidate1 the first candidate
     * @param candidate2 the second candidate
     * @return candidate1 or candidate2
     */
    public static Color optimalForeground(Color background, Color candidate1, Color candidate2) {
        double bg = luminance(background);
        return contrast(bg, luminance(candidate1)) >= contrast(bg, luminance(candidate2)) ? candidate1 : candidate2;
    }

    /**
     * Returns the index of the mnemonic marker {@code &} in a text, or -1 if there is none.
     *
     * @param text the text, may be null
     * @return the index of the marker, which is followed by the mnemonic character
     */
    public static int mnemonicMarker(String text) {
        int i = text == null ? -1 : text.indexOf('&');
        return i >= 0 && i < text.length() - 1 ? i : -1;
    }

    private static double contrast(double l1, double l2) {
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    /** The relative luminance (WCAG). */
    private static double luminance(Color c) {
        return 0.2126 * linear(c.getRed()) + 0.7152 * linear(c.getGreen()) + 0.0722 * linear(c.getBlue());
    }

    private static double linear(int channel) {
        double v = channel / 255.0;
        return v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }
}
