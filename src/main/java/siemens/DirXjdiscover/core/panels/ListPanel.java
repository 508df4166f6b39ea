/*
 * Shows the children of a root node as rows in a NodeTableView, with a count of rows and selected
 * rows shown in the status text and, under the flat theme, in a label below the table. Selection
 * flows both ways between the table and the component's activated nodes. A listener on the current
 * root re-runs the counter and the hide check after children are added or removed. The config node
 * decides the selection mode and whether the panel asks to be hidden when empty; until
 * setConfigNode runs, bHideIfEmpty stays false and the hide check does nothing.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.nodes.ListPanelNode;

import solutions.dirx.common.ui.themes.Theme;

/**
 * This is a pseudo file explorer. A visual representation of a hierarchy of
 * nodes as a list of nodes.
 */

public class ListPanel extends TopComponent implements RefreshCookie, SelectAllCookie {

	/**
	 * Status texts from the resource bundle. Both take the row count as argument 0, and the second
	 * also takes the selected count as argument 1.
	 */
	private static final String STATUS_FORMAT_1 = BundleUtil.getString(ListPanel.class, "ListPanel.statusFormat1");
	private static final String STATUS_FORMAT_2 = BundleUtil.getString(ListPanel.class, "ListPanel.statusFormat2");
	/** Internal table view */
	private final NodeTableView tableView = new NodeTableView();
	private final NodeListener nodeListener;
	private final PropertyChangeListener activatedNodesListener;

	// Individual parts of the panel
	private final JLabel rowSelectionCounter = new JLabel("");

	/**
	 * Set from the config node; while false, hideIfEmpty returns at once and never fires hideMe.
	 */
	private boolean bHideIfEmpty = false; // Do not hide by default.

	/**
	 * Constructor
	 */
	public ListPanel() {
		super(2);
		
		// Each child add or remove queues this same Runnable on the AWT event queue, so the
		// counter and hide check run later on the event thread rather than inside the node event.
		class NodeListener extends NodeAdapter implements Runnable {

			public void childrenAdded(final NodeChildrenEvent e) {
				EventQueue.invokeLater(this);
			}

			public void childrenRemoved(final NodeChildrenEvent e) {
				EventQueue.invokeLater(this);
			}

			@Override
			public void run() {
				updateStatusBar();
				hideIfEmpty();
			}
		}

		nodeListener = new NodeListener();
		activatedNodesListener = (final PropertyChangeEvent e) -> {
			final Node[] nodes = (Node[]) e.getNewValue();
			tableView.setSelectedNodes(nodes);
		};

		// The activated-nodes listener is detached while the table's own selection is stored, so
		// the change this fires is not pushed back into the table; the counter is then refreshed
		// for the new selection.
		final NodeSelectionListener nodeSelectionListener = (final NodeSelectionEvent e) -> {
			removePropertyChangeListener("activatedNodes", activatedNodesListener);
			setActivatedNodes(e.getNodes());
			addPropertyChangeListener("activatedNodes", activatedNodesListener);
			updateStatusBar();
		};

		// Adjust table
		tableView.hideBorder();
		tableView.setTemporarySelectionEnabled(true);
		tableView.setMinimumSize(new Dimension(100, 100));
		tableView.setShowHorizontalLines(false);
		tableView.setShowVerticalLines(true);

		// Add listener
		tableView.addNodeSelectionListener(nodeSelectionListener);

		final JPanel counterPanel;

		getContentPane().add(tableView);

		// The counter label is only placed under the table in the flat theme; otherwise the count
		// appears only as status text.
		if (Theme.isFlat()) {
			counterPanel = new JPanel(new BorderLayout());
			counterPanel.setBackground(UIManager.getColor("Table.background"));
			rowSelectionCounter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			counterPanel.add(rowSelectionCounter, BorderLayout.EAST);

			getContentPane().add(counterPanel, BorderLayout.SOUTH);
		}

		addPropertyChangeListener("activatedNodes", activatedNodesListener);
	}

	/**
	 * Sets the configuration node and sets up the table from it
	 *
	 * @param configNode New configuration node
	 */
	@Override
	public void setConfigNode(Node configNode) {
		super.setConfigNode(configNode);

		// Setup tableView...
		tableView.setSettings(getSettings());
		tableView.setSettingsKeyPrefix("");
		// The config node must be a ListPanelNode, or these casts throw ClassCastException.
		tableView.setSelectionMode(((ListPanelNode) configNode).getSelectionMode());
		tableView.setConfigNode(configNode);
		bHideIfEmpty = ((ListPanelNode) configNode).isHideIfEmpty();
	}

	/**
	 * Sets a new root
	 *
	 * @param root Root node
	 */
	@Override
	public void setRoot(Node root) {
		if (root != null) {
			// The table shows the node related at index 0, not the given node itself, and the
			// listener and the stored root use that related node too.
			root = root.getRelatedNode(0);
		}
		final Node oldNode = tableView.getRoot();
		// The node listener moves from the old root to the new one, so only the shown root's child
		// changes update the counter and hide state.
		if (oldNode != null) {
			oldNode.removeNodeListener(nodeListener);
		}
		tableView.setRoot(root);
		if (root != null) {
			root.addNodeListener(nodeListener);
		}
		updateStatusBar();
		hideIfEmpty();
		super.setRoot(root);
	}

	/**
	 * This method should return a HelpCtx with the help for this component
	 *
	 * @return The HelpCtx for this component
	 */
	public HelpCtx getHelpCtx() {
		return new HelpCtx(ListPanel.class);
	}

	@Override
	public void requestFocus() {
		tableView.requestFocus();
	}

	protected void listentoChanged(TopComponent tc, Node[] nodes) {
		final Node root = (nodes.length > 0 ? nodes[0] : null);
		setRoot(root);
	}

	@Override
	public Cookie getCookie(final Class cookieClass) {
		if (cookieClass == RefreshCookie.class || cookieClass == SelectAllCookie.class) {
			return this;
		} else {
			return super.getCookie(cookieClass);
		}
	}

	private void hideIfEmpty() {
		if (!bHideIfEmpty) {
			return;
		}

		// A null root leaves canHide true. Example: hiding enabled, a root that allows it, 0 rows
		// and 0 error nodes fires hideMe from false to true; with 1 error node instead it fires
		// from true to false.
		boolean canHide = true;
		final Node root = tableView.getRoot();
		if (root != null) {
			if (!root.getCanHideIfEmpty()) {
				canHide = false;
			}
		}
		if (canHide && tableView.getNodeCount() == 0 && tableView.getErrorNodeCount() == 0) {
			firePropertyChange("hideMe", false, true);
		} else {
			firePropertyChange("hideMe", true, false);
		}

	}

	/**
	 * Update status bar according to the selection.
	 */
	private void updateStatusBar() {
		final String text = getSelectionCounterText();

		if (Theme.isFlat()) {
			rowSelectionCounter.setText(text);
		}
		setStatusText(text);
	}

	/**
	 * Get text for status bar according to the selection.
	 *
	 * @return text informing about rows count and selection
	 */
	private String getSelectionCounterText() {
		final int totalCount = tableView.getNodeCount();

		// No rows gives an empty text rather than a zero count. Example: 12 rows with 3 selected
		// formats STATUS_FORMAT_2 with 12 and 3; 12 rows with none selected uses STATUS_FORMAT_1
		// with 12.
		if (totalCount == 0) {
			return "";
		}

		final int selectedCount = tableView.getSelectedNodeCount();
		if (selectedCount == 0) {
			return MessageFormat.format(STATUS_FORMAT_1, totalCount);
		}

		return MessageFormat.format(STATUS_FORMAT_2, totalCount, selectedCount);
	}

	public void refresh() {
		final Node root = tableView.getRoot();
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

	public void selectAll() {
		tableView.selectAll();
	}
}
