package siemens.DirXjdiscover.core.panels;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;
import javax.swing.tree.TreeSelectionModel;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.nodes.TreePanelNode;

/**
 * Panel that displays tree from given root node.
 * 
 * @see TreePanelNode
 * 
 */
public class TreePanel extends TopComponent implements RefreshCookie {

	private final NodeTreeView treeView;
	private final NodeListener nodeListener;
	private final PropertyChangeListener activatedNodesListener;

	private boolean bHideIfEmpty = false;

	public TreePanel() {
		super(1);

		nodeListener = new NodeAdapter() {
			public void childrenAdded(NodeChildrenEvent e) {
				hideIfEmpty();
			}

			public void childrenRemoved(NodeChildrenEvent e) {
				hideIfEmpty();
			}
		};

		NodeSelectionListener nodeSelectionListener = new NodeSelectionListener() {

			public void valueChanged(NodeSelectionEvent e) {
				// We have to avoid calling setActivatedNodes while processing
				// activatedNodes event (and
				// the internal mechanism has already a mechanism to avoid
				// reactivating activated nodes)
				removePropertyChangeListener("activatedNodes", activatedNodesListener);
				setActivatedNodes(e.getNodes());
				// Re-registered so that later external activations reach the tree selection again.
				addPropertyChangeListener("activatedNodes", activatedNodesListener);
			}
		};
		activatedNodesListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent e) {
				// The new value must be a Node[]; any other type throws ClassCastException.
				Node[] nodes = (Node[]) e.getNewValue();
				treeView.setSelectedNodes(nodes);
			}
		};

		treeView = new NodeTreeView();
		treeView.hideBorder();
		treeView.setMinimumSize(new Dimension(UIManager.getInt("treePanel.size"), 100));
		treeView.setRootVisible(false);
		treeView.setShowsRootHandles(true);
		treeView.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		treeView.addNodeSelectionListener(nodeSelectionListener);

		getContentPane().add(treeView);
		addPropertyChangeListener("activatedNodes", activatedNodesListener);
	}

	@Override
	public void setConfigNode(Node configNode) {
		super.setConfigNode(configNode);
		// The config node must be a TreePanelNode, or every cast here throws ClassCastException.
		treeView.setSelectionMode(((TreePanelNode) configNode).getSelectionMode());

		if (((TreePanelNode) configNode).isLargeModel()) {
			// Large model is only ever switched on; reconfiguring never turns it off.
			treeView.setLargeModel(true);
		}

		bHideIfEmpty = ((TreePanelNode) configNode).isHideIfEmpty();

		Node nodesNode = configNode.getChild("nodes");

		Node rootNode = (nodesNode != null) ?
						nodesNode :
						configNode;

		// With the root hidden, only the first child becomes the root and its siblings are not
		// shown. With no children, the node itself is used.
		if (!((TreePanelNode) configNode).isRootVisible()
				&& rootNode.getChildCount() > 0) {
			// Root node not required, just its children
			setRoot(rootNode.getChildAt(0));
		} else {
			setRoot(rootNode);
		}

		// We need to expand the tree as soon as all custom initializers are
		// done.
		TopComponent.invokeLater(new Runnable() {

			public void run() {
				// Reads the config node when the task runs, not when it was queued.
				if (((TreePanelNode) getConfigNode()).isAutoExpand()) {
					treeView.expandRow(0);
					revalidate();
				}

				// Show selectionbox around the first expanded item
				treeView.setSelectionRow(0);
			}
		});
	}

	@Override
	public void setRoot(Node root) {
		// The listener moves from the old root to the new one. Only the current root's child
		// changes then trigger the hide check.
		Node oldNode = treeView.getRoot();
		if (oldNode != null) {
			oldNode.removeNodeListener(nodeListener);
		}
		treeView.setRoot(root);
		if (root != null) {
			root.addNodeListener(nodeListener);
		}

		super.setRoot(root);

		// Hiding is deferred until pending events are processed
		TopComponent.invokeLater(new Runnable() {

			public void run() {
				hideIfEmpty();
			}
		});
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx(TreePanel.class);
	}

	protected void listentoChanged(TopComponent tc, Node[] nodes) {

		// the first activated node becomes the root of the panel
		Node root = nodes.length > 0 ?
				nodes[0] :
				null;
		setRoot(root);
	}

	private void hideIfEmpty() {
		if (!bHideIfEmpty) {
			return;
		}

		boolean canHide = true;

		Node root = treeView.getRoot();
		// A root that refuses hiding keeps the panel visible even with no children.
		if (root != null && !root.getCanHideIfEmpty()) {
			canHide = false;
		}
		// canHide -- classic behaviour -- hide the panel while its root is empty
		// show it again once the root has children

		if (canHide && (root == null || root.getChildCount() == 0)) {
			// Old and new values always differ, so one of these two events fires on every check.
			// Listeners must tolerate repeats.
			firePropertyChange("hideMe", false, true); // Hide this component
		} else {
			firePropertyChange("hideMe", true, false); // Show this component            
		}
	}

	@Override
	public void requestFocus() {
		treeView.requestFocus();
	}

	/**
	 * Returns this panel for RefreshCookie, otherwise delegates to the superclass.
	 * 
	 * @param cookieClass cookie class of the cookie
	 * @return the cookie
	 */
	@Override
	public Cookie getCookie(Class cookieClass) {
		// Identity comparison: subtypes of RefreshCookie fall through to the superclass.
		if (cookieClass == RefreshCookie.class) {
			return this;
		}
		return super.getCookie(cookieClass);
	}

	/** Required from RefreshCookie interface, refreshes the root node and its children. */
	public void refresh() {
		Node root = treeView.getRoot();
		if (root != null) {
			try {
				// The finally block restores the cursor even if a refresh throws.
				WaitCursor.show(this);
				root.refresh();
				root.refreshChildren();
			} finally {
				WaitCursor.hide(this);
			}
		}
	}

	public NodeTreeView getTreeView() {
		return treeView;
	}

}
