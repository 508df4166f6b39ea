package siemens.DirXjdiscover.api.swing;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider is a thin line (one pixel by default) in the divider's background colour, with a wider,
 * invisible drag area over the neighbouring components. A divider size of 0 hides the divider.
 */
public class JSplitPaneWithZeroSizeDivider extends JSplitPane {

    private static final int DRAG_SIZE = 9;

    /**
     * Creates a horizontal split pane with a one-pixel divider.
     */
    public JSplitPaneWithZeroSizeDivider() {
        // no placeholder buttons: the sides hold only what the caller puts there
        super(HORIZONTAL_SPLIT, true, null, null);
        setDividerSize(1);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void layout() {
        super.layout();
        // widen the divider to its drag area
        int size = getDividerSize();
        if (size <= 0 || size >= DRAG_SIZE) {
            return;
        }
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
        Rectangle bounds = divider.getBounds();
        if (getOrientation() == HORIZONTAL_SPLIT) {
            bounds.x -= dragOffset();
            bounds.width = DRAG_SIZE;
        } else {
            bounds.y -= dragOffset();
            bounds.height = DRAG_SIZE;
        }
        divider.setBounds(bounds);
    }

    @Override
    public void updateUI() {
        setUI(new ZeroSizeDividerUI());
        revalidate();
    }

    private int dragOffset() {
        int size = getDividerSize();
        return size > 0 && size < DRAG_SIZE ? (DRAG_SIZE - size) / 2 : 0;
    }

    private class ZeroSizeDividerUI extends BasicSplitPaneUI {

        @Override
        public BasicSplitPaneDivider createDefaultDivider() {
            return new ZeroSizeDivider(this);
        }

        @Override
        public int getDividerLocation(JSplitPane pane) {
            // the widened divider starts dragOffset before the location (see layout)
            var divider = getDivider();
            var size = getOrientation() == HORIZONTAL_SPLIT ? divider.getWidth() : divider.getHeight();
            return super.getDividerLocation(pane) + (size == DRAG_SIZE ? dragOffset() : 0);
        }
    }

    private class ZeroSizeDivider extends BasicSplitPaneDivider {

        ZeroSizeDivider(BasicSplitPaneUI ui) {
            super(ui);
            setBackground(UIManager.getColor("controlShadow")); //NOI18N
        }

        @Override
        public void paint(Graphics g) {
            // only the line in the middle is visible
            int size = getDividerSize();
            int offset = dragOffset();
            g.setColor(getBackground());
            if (getOrientation() == HORIZONTAL_SPLIT) {
                g.fillRect(offset, 0, size, getHeight());
            } else {
                g.fillRect(0, offset, getWidth(), size);
            }
        }

        @Override
        protected void dragDividerTo(int location) {
            super.dragDividerTo(location + dragOffset());
        }

        @Override
        protected void finishDraggingTo(int location) {
            super.finishDraggingTo(location + dragOffset());
        }
    }
}
