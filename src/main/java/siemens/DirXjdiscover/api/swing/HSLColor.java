package siemens.DirXjdiscover.api.swing;

import java.awt.Color;

/**
 * A colour in the HSL model (hue 0-360, saturation and luminance 0-100), used to derive shades of an RGB colour.
 */
public class HSLColor {

    private final float hue;
    private final float saturation;
    private final float luminance;
    private final int alpha;

    /**
     * Creates the HSL form of an RGB colour.
     *
     * @param rgb the colour
     */
    public HSLColor(Color rgb) {
        float r = rgb.getRed() / 255f;
        float g = rgb.getGreen() / 255f;
        float b = rgb.getBlue() / 255f;
        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));
        float d = max - min;
        float h;
        if (d == 0) {
            h = 0;
        } else if (max == r) {
            h = (60 * (g - b) / d + 360) % 360;
        } else if (max == g) {
            h = 60 * (b - r) / d + 120;
        } else {
            h = 60 * (r - g) / d + 240;
        }
        float l = (max + min) / 2;
        float s = d == 0 ? 0 : d / (1 - Math.abs(2 * l - 1));
        hue = h;
        saturation = s * 100;
        luminance = l * 100;
        alpha = rgb.getAlpha();
    }

    /**
     * Returns a darker shade of this colour.
     *
     * @param percent how much darker, in percent of the luminance
     * @return the RGB colour with the luminance reduced by that percentage
     */
    public Color adjustShade(float percent) {
        float l = Math.max(0f, luminance * (100f - percent) / 100f);
        return toRGB(hue, saturation / 100f, l / 100f, alpha);
    }

    private static Color toRGB(float h, float s, float l, int alpha) {
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h / 60) % 2 - 1));
        float m = l - c / 2;
        float[] rgb;
        if (h < 60) {
            rgb = new float[] {c, x, 0};
        } else if (h < 120) {
            rgb = new float[] {x, c, 0};
        } else if (h < 180) {
            rgb = new float[] {0, c, x};
        } else if (h < 240) {
            rgb = new float[] {0, x, c};
        } else if (h < 300) {
            rgb = new float[] {x, 0, c};
        } else {
            rgb = new float[] {c, 0, x};
        }
        return new Color(clamp(rgb[0] + m), clamp(rgb[1] + m), clamp(rgb[2] + m), alpha / 255f);
    }

    private static float clamp(float v) {
        return Math.min(1f, Math.max(0f, v));
    }
}
