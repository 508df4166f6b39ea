/*
 * Shows the children of a root node as icons in a NodeIconView and keeps the view's selection and
 * the component's activated nodes in step in both directions. The root comes from the first child
 * of the config node, from the first node passed to listentoChanged, or from setRoot directly.
 * refresh reloads that root and its children under a wait cursor.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeIconView;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * This is a pseudo file explorer. A visual representation of a hierarchy of
 * nodes as icons.
 */

public class IconPanel extends TopComponent implements RefreshCookie {
	/** Internal icon view */
	private NodeIconView iconView;

	/**
	 * Pushes the view's selection into the activated nodes; the listener below is detached
	 * meanwhile so the change this fires is not sent straight back to the view.
	 */
	private NodeSelectionListener nodeSelectionListener = new NodeSelectionListener() {
		@Override
		public void valueChanged(NodeSelectionEvent e) {
			removePropertyChangeListener("activatedNodes", activatedNodesListener);
			setActivatedNodes(e.getNodes());
			addPropertyChangeListener("activatedNodes", activatedNodesListener);
		}
	};

	/**
	 * Mirrors activated nodes set from elsewhere into the view's selection.
	 */
	private PropertyChangeListener activatedNodesListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			Node[] nodes = (Node[]) e.getNewValue();
			iconView.setSelectedNodes(nodes);
		}
	};

	/**
	 * Constructor
	 */
	public IconPanel() {
		super(8);
		iconView = new NodeIconView();
		iconView.setMinimumSize(new Dimension(100, 100));

		// Add listener
		iconView.addNodeSelectionListener(nodeSelectionListener);

		getContentPane().add(iconView);

		addPropertyChangeListener("activatedNodes", activatedNodesListener);
	}

	@Override
	public void setConfigNode(Node configNode) {
		super.setConfigNode(configNode);

		// Only the first child is used as root; when it is null the current root stays as it is,
		// and configNode itself must not be null.
		Node root = configNode.getChildAt(0);
		if (root != null) {
			setRoot(root);
		}
	}

	/**
	 * Sets a new root
	 *
	 * @param root Root node
	 */
	@Override
	public void setRoot(Node root) {
		iconView.setRoot(root);

		super.setRoot(root);
	}

	/**
	 * This method should return a HelpCtx with the help for this component
	 *
	 * @return The HelpCtx for this component
	 */
	public HelpCtx getHelpCtx() {
		return new HelpCtx(IconPanel.class);
	}

	protected void listentoChanged(TopComponent tc, Node[] nodes) {
		// An empty array clears the root.
		Node root = (nodes.length > 0 ? nodes[0] : null);
		setRoot(root);
	}

	@Override
	public void requestFocus() {
		iconView.requestFocus();
	}

	@Override
	public Cookie getCookie(Class cookieClass) {
		if (cookieClass == RefreshCookie.class)
			return this;
		return super.getCookie(cookieClass);
	}

	/**
	 * Refreshes data of the panel.
	 */
	public void refresh() {
		final Node root = iconView.getRoot();
		if (root != null) {
			// The finally block hides the wait cursor even if refreshing the root or its children
			// throws.
			try {
				WaitCursor.show(this);
				root.refresh();
				root.refreshChildren();
			} finally {
				WaitCursor.hide(this);
			}
		}
	}
}
