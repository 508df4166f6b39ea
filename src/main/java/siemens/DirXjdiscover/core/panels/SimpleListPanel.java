/*
 * Lists the children of one root node and keeps the list selection and the component's activated
 * nodes in step in both directions. The root comes from the first child of the configuration node
 * or from the first node of a followed component, and setRoot moves a children listener to each
 * new root. Changes to the children and to the selection update a status line that counts total
 * and selected nodes. When configured, it fires hideMe as the list becomes empty or non-empty.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.nodes.SimpleListPanelNode;

public class SimpleListPanel extends TopComponent implements RefreshCookie, SelectAllCookie {
    /**
     * Both formats receive the total count first and the selected count second; statusFormat1 is
     * used when nothing is selected.
     */
    private static final String statusFormat1 = BundleUtil.getString(ListPanel.class, "ListPanel.statusFormat1");
    private static final String statusFormat2 = BundleUtil.getString(ListPanel.class, "ListPanel.statusFormat2");
    private final NodeListView listView;
    /**
     * Attached only to the current root and moved by setRoot, so changes to children refresh the
     * counts and the hide state.
     */
    private final NodeListener nodeListener;
    private final PropertyChangeListener activatedNodesListener;
    /**
     * Taken from the configuration node; while false, hideIfEmpty fires nothing.
     */
    private boolean bHideIfEmpty = false;

    public SimpleListPanel() {
        super(2);
        this.nodeListener = new NodeAdapter() {
            public void childrenAdded(NodeChildrenEvent evt) {
                SimpleListPanel.this.updateStatusBar();
                SimpleListPanel.this.hideIfEmpty();
            }

            public void childrenRemoved(NodeChildrenEvent evt) {
                SimpleListPanel.this.updateStatusBar();
                SimpleListPanel.this.hideIfEmpty();
            }
        };
        NodeSelectionListener nodeSelectionListener = new NodeSelectionListener() {
            @Override
            public void valueChanged(NodeSelectionEvent evt) {
                // detach while publishing the selection so it is not fed back into the list
                SimpleListPanel.this.removePropertyChangeListener("activatedNodes", SimpleListPanel.this.activatedNodesListener);
                SimpleListPanel.this.setActivatedNodes(evt.getNodes());
                SimpleListPanel.this.addPropertyChangeListener("activatedNodes", SimpleListPanel.this.activatedNodesListener);
                SimpleListPanel.this.updateStatusBar();
            }
        };
        // Mirrors activated nodes set from outside into the list selection.
        this.activatedNodesListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Node[] nodes = (Node[]) evt.getNewValue();
                SimpleListPanel.this.listView.setSelectedNodes(nodes);
            }
        };
        this.listView = new NodeListView();
        this.listView.setMinimumSize(new Dimension(100, 100));
        this.listView.addNodeSelectionListener(nodeSelectionListener);
        getContentPane().add(this.listView);
        addPropertyChangeListener("activatedNodes", this.activatedNodesListener);
    }

    /**
     * The configuration node must be a SimpleListPanelNode, or the casts fail; its first child,
     * when present, becomes the root.
     */
    @Override
    public void setConfigNode(Node configNode) {
        super.setConfigNode(configNode);
        this.listView.setSelectionMode(((SimpleListPanelNode) configNode).getSelectionMode());
        this.bHideIfEmpty = ((SimpleListPanelNode) configNode).isHideIfEmpty();
        Node root = configNode.getChildAt(0);
        if (root != null) {
            setRoot(root);
        }
    }

    /**
     * Moves the children listener from the old root to the new one, so only the current root
     * drives updates. A null root is accepted and leaves the list without a listener.
     */
    @Override
    public void setRoot(Node root) {
        Node oldNode = this.listView.getRoot();
        if (oldNode != null) {
            oldNode.removeNodeListener(this.nodeListener);
        }
        this.listView.setRoot(root);
        if (root != null) {
            root.addNodeListener(this.nodeListener);
        }
        updateStatusBar();
        hideIfEmpty();
        super.setRoot(root);
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(SimpleListPanel.class);
    }

    /**
     * An empty node array gives a null root, which clears the list.
     */
    protected void listentoChanged(TopComponent tc, Node[] nodes) {
        Node root = nodes.length > 0 ? nodes[0] : null;
        setRoot(root);
    }

    /**
     * A null root counts as hideable. For example, with hiding enabled, a root that allows hiding
     * and 0 nodes, hideMe goes false to true; with 1 node, or a root that refuses hiding, it goes
     * true to false. The old and new values always differ, so every call fires.
     */
    private void hideIfEmpty() {
        if (!this.bHideIfEmpty) {
            return;
        }
        boolean canHide = true;
        Node root = this.listView.getRoot();
        if (root != null && !root.getCanHideIfEmpty()) {
            canHide = false;
        }
        if (canHide && this.listView.getNodeCount() == 0) {
            firePropertyChange("hideMe", false, true);
        } else {
            firePropertyChange("hideMe", true, false);
        }
    }

    /**
     * For example, 12 nodes with none selected gives statusFormat1 with (12, 0), and 3 selected
     * gives statusFormat2 with (12, 3).
     */
    private void updateStatusBar() {
        String text;
        int totalCount = this.listView.getNodeCount();
        int selectedCount = this.listView.getSelectedNodeCount();
        if (selectedCount == 0) {
            text = MessageFormat.format(statusFormat1, totalCount, selectedCount);
        } else {
            text = MessageFormat.format(statusFormat2, totalCount, selectedCount);
        }
        setStatusText(text);
    }

    /**
     * Focus is passed to the list so that keyboard selection works at once.
     */
    @Override
    public void requestFocus() {
        this.listView.requestFocus();
    }

    /**
     * Answers both refresh and select-all requests itself; any other cookie type is left to the
     * superclass.
     */
    @Override
    public Cookie getCookie(Class cookieClass) {
        if (cookieClass == RefreshCookie.class || cookieClass == SelectAllCookie.class) {
            return this;
        }
        return super.getCookie(cookieClass);
    }

    /**
     * Refreshes the root itself and then its children, showing the wait cursor until both finish
     * or one throws.
     */
    public void refresh() {
        Node root = this.listView.getRoot();
        if (root != null) {
            try {
                WaitCursor.show(this);
                root.refresh();
                root.refreshChildren();
            } finally {
                WaitCursor.hide(this);
            }
        }
    }

    public void selectAll() {
        this.listView.selectAll();
    }
}
