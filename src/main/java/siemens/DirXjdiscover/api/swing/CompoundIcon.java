package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, with a gap between them, both centred vertically. Negative sizes count as 0, and the second
 * icon may be null.
 */
public class CompoundIcon implements Icon {

    private final Icon first;
    private final Icon second;
    private final int gap;

    /**
     * Creates the icon.
     *
     * @param first the left icon; may be null
     * @param second the right icon; may be null
     * @param gap the gap in pixels
     */
    public CompoundIcon(Icon first, Icon second, int gap) {
        this.first = first;
        this.second = second;
        this.gap = gap;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        if (width(first) > 0) {
            first.paintIcon(c, g, x, y + (height - height(first)) / 2);
        }
        if (width(second) > 0) {
            second.paintIcon(c, g, x + width(first) + gap, y + (height - height(second)) / 2);
        }
    }

    @Override
    public int getIconWidth() {
        return width(first) + gap + width(second);
    }

    @Override
    public int getIconHeight() {
        return Math.max(height(first), height(second));
    }

    private static int width(Icon icon) {
        return icon == null ? 0 : Math.max(0, icon.getIconWidth());
    }

    private static int height(Icon icon) {
        return icon == null ? 0 : Math.max(0, icon.getIconHeight());
    }
}
