package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * Shows the wait cursor over the window of a component. Calls are counted per window: the cursor returns when every
 * {@link #show} has had its {@link #hide}; an extra hide is ignored.
 */
public final class WaitCursor {

    private static final Map<Window, Integer> COUNTS = new WeakHashMap<>();
    private static final Map<Window, Cursor> OLD_CURSORS = new WeakHashMap<>();

    private WaitCursor() {
    }

    /**
     * Shows the wait cursor over the window of a component.
     *
     * @param c the component; nothing happens if it is not in a window
     */
    public static synchronized void show(Component c) {
        Window window = windowOf(c);
        if (window == null) {
            return;
        }
        int count = COUNTS.getOrDefault(window, 0);
        if (count == 0) {
            OLD_CURSORS.put(window, window.isCursorSet() ? window.getCursor() : null);
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        COUNTS.put(window, count + 1);
    }

    /**
     * Hides the wait cursor again, once every show of that window has been hidden.
     *
     * @param c the component
     */
    public static synchronized void hide(Component c) {
        Window window = windowOf(c);
        Integer count = window == null ? null : COUNTS.get(window);
        if (count == null) {
            return;
        }
        if (count > 1) {
            COUNTS.put(window, count - 1);
        } else {
            COUNTS.remove(window);
            window.setCursor(OLD_CURSORS.remove(window));
        }
    }

    private static Window windowOf(Component c) {
        return c instanceof Window window ? window : SwingUtilities.getWindowAncestor(c);
    }
}
