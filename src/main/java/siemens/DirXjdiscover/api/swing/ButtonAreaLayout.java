/*
 * Sizes every visible child to the largest preferred width and the largest preferred height among
 * them, and places them in one row against the right inset, at the top inset, with fixed gaps
 * between them. The preferred size and the layout both use cellSize, so the reported size matches
 * what gets laid out, and hidden children take no space.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a row of buttons right-aligned, all with the size of the largest one.
 */
public class ButtonAreaLayout implements LayoutManager {

    private static final int GAP = 6;

    /**
     * Creates the layout.
     */
    public ButtonAreaLayout() {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension cell = cellSize(parent);
        int count = visibleCount(parent);
        Insets insets = parent.getInsets();
        // Three visible buttons with a cell width of 80 give 3 * 80 + 2 * 6 = 252; with none the
        // width is 0 instead of -6.
        int width = count == 0 ? 0 : count * cell.width + (count - 1) * GAP;
        return new Dimension(width + insets.left + insets.right, cell.height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Dimension cell = cellSize(parent);
        Insets insets = parent.getInsets();
        // Starts at the right inner edge and walks the children from last to first, so the last
        // child is rightmost and any extra width stays on the left.
        int x = parent.getWidth() - insets.right;
        Component[] components = parent.getComponents();
        for (int i = components.length - 1; i >= 0; i--) {
            if (components[i].isVisible()) {
                x -= cell.width;
                components[i].setBounds(x, insets.top, cell.width, cell.height);
                x -= GAP;
            }
        }
    }

    /**
     * Returns 0 x 0 when no child is visible.
     */
    private static Dimension cellSize(Container parent) {
        Dimension cell = new Dimension();
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                cell.width = Math.max(cell.width, d.width);
                cell.height = Math.max(cell.height, d.height);
            }
        }
        return cell;
    }

    private static int visibleCount(Container parent) {
        int count = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                count++;
            }
        }
        return count;
    }
}
