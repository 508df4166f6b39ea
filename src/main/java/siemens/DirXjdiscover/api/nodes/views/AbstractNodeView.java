package siemens.DirXjdiscover.api.nodes.views;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Common part of the node views: a scroll pane around one Swing view that shows nodes,
 * with the selection listeners.
 */
abstract class AbstractNodeView extends JScrollPane {

    private static final long serialVersionUID = 1L;

    private final JComponent view;

    private final List<NodeSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();

    /** True while the selection is changed by code, not by the user: no events then. */
    private boolean adjusting;

    AbstractNodeView(JComponent view) {
        super(view);
        this.view = view;
    }

    /**
     * Returns the root node the view shows.
     *
     * @return the root, or null
     */
    public abstract Node getRoot();

    /**
     * Sets the root node the view shows; null shows nothing.
     *
     * @param root the new root, or null
     */
    public abstract void setRoot(Node root);

    /**
     * Selects the given nodes; nodes that the view does not show are ignored. Fires no selection event.
     *
     * @param nodes the nodes to select; null or empty clears the selection
     */
    public abstract void setSelectedNodes(Node[] nodes);

    /**
     * Adds a listener told about selection changes made by the user.
     *
     * @param l the listener
     */
    public void addNodeSelectionListener(NodeSelectionListener l) {
        selectionListeners.add(l);
    }

    /**
     * Removes the border of the scroll pane.
     */
    public void hideBorder() {
        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Moves the focus to the inner view.
     */
    @Override
    public void requestFocus() {
        view.requestFocus();
    }

    /**
     * Enables or disables the scroll pane and the inner view.
     *
     * @param enabled the new state
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    /** Tells the listeners about a new selection, unless code is changing it. */
    void fireSelectionChanged(Node[] nodes) {
        if (adjusting) {
            return;
        }
        NodeSelectionEvent e = new NodeSelectionEvent(this, nodes);
        for (NodeSelectionListener l : selectionListeners) {
            l.valueChanged(e);
        }
    }

    /** Runs a selection change made by code, without selection events. */
    void runAdjusting(Runnable r) {
        boolean old = adjusting;
        adjusting = true;
        try {
            r.run();
        } finally {
            adjusting = old;
        }
    }

    /** Returns the index of node in nodes (by identity), or -1. */
    static int indexOf(Object[] nodes, Object node) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == node) {
                return i;
            }
        }
        return -1;
    }

    /** Runs r now on the event thread, else later on it (node events may come from other threads). */
    static void onEdt(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }
}
