/*
 * Paints a square menu symbol of three evenly spaced rows, either bars or dots, in the component's
 * foreground colour, brightened when the component is disabled.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A menu symbol painted in the component's foreground: three bars (burger) or three dots.
 */
final class MenuIcon implements Icon {

    private final int size;
    private final boolean dots;

    MenuIcon(int size, boolean dots) {
        // A size of zero or less, such as the 0 that UIManager.getInt gives for a missing key,
        // falls back to 16 pixels.
        this.size = size > 0 ? size : 16;
        this.dots = dots;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Draws on a copy so the hint and colour don't leak into the caller's Graphics.
        var g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c.isEnabled() ? c.getForeground() : c.getForeground().brighter().brighter());
        var stroke = Math.max(2, size / 8);
        for (var i = 0; i < 3; i++) {
            // For size 16: stroke is 2 and rows centre at 2, 7 and 12.
            var offset = size / 6 + i * (size / 3);
            if (dots) {
                g2.fillOval(x + (size - stroke) / 2, y + offset - stroke / 2, stroke + 1, stroke + 1);
            } else {
                // Bars leave size/8 free on each side, x+2 to x+14 for size 16.
                g2.fillRect(x + size / 8, y + offset - stroke / 2, size - size / 4, stroke);
            }
        }
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
