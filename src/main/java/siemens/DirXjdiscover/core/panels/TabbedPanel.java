/*
 * Shows child top components as tabs of a JTabbedPane inside a JBasePanel, built from a config
 * node's children, and keeps the selected tab index in settings. setConfigNode creates a component
 * for each child node, adds it through addTopComponent, then restores the saved selection;
 * saveState writes it back. One shared title listener keeps each tab title in step with its
 * component's "title" property. Under the flat theme the panel is laid out by hand: adjustBounds
 * stretches the tabbed pane over the whole panel and pins an optional menu to its top right
 * corner.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.core.panels.nodes.TabbedPanelNode;

import solutions.dirx.common.ui.themes.Theme;

/**
 * A panel displaying its child top components as tabs.
 * 
 * @see TabbedPanelNode
 * 
 */
public class TabbedPanel extends TopComponent implements TopComponentContainer {

	public static final int INSET = 6;

	private final TitleListener titleListener = new TitleListener();
	private final JBasePanel mainPanel = new JBasePanel();
	private final JTabbedPane tabbedPane;

	private JComponent menu;

	public TabbedPanel() {
		super(5, false);

		getContentPane().add(mainPanel);

		// The global tab insets are overridden only while the tabbed pane is created and restored
		// at the end of the constructor, so other tabbed panes keep the look's defaults.
		Insets origTabAreaInsets = UIManager.getInsets("TabbedPane.tabAreaInsets");
		Insets origContentBorderInsets = UIManager.getInsets("TabbedPane.contentBorderInsets");

		UIManager.put("TabbedPane.tabAreaInsets",
				new Insets(INSET, INSET, origTabAreaInsets.bottom, INSET));
		UIManager.put("TabbedPane.contentBorderInsets",
				new Insets(1 - origTabAreaInsets.bottom, 0, 0, 0));

		tabbedPane = new JTabbedPane();

		if (Theme.isFlat()) {
			// With no layout manager, children get no size unless adjustBounds sets it, hence the
			// resize listener below.
			mainPanel.setLayout(null);

			mainPanel.setBackground(UIManager.getColor("treePanel.background"));
			tabbedPane.setBackground(UIManager.getColor("treePanel.background"));
			mainPanel.setOpaque(true);
			tabbedPane.setOpaque(false);
			
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					adjustBounds();
					super.componentResized(e);
				}
			});
			
			setMinimumSize(new Dimension(UIManager.getInt("treePanel.size"), 100));
		} else {
			mainPanel.setLayout(new BorderLayout());
		}

		mainPanel.add(tabbedPane);

		UIManager.put("TabbedPane.tabAreaInsets", origTabAreaInsets);
		UIManager.put("TabbedPane.contentBorderInsets", origContentBorderInsets);
	}

	@Override
	public void setConfigNode(Node configNode) {
		super.setConfigNode(configNode);

		// Assumes the config node is a TabbedPanelNode; any other node type throws
		// ClassCastException.
		tabbedPane.setTabPlacement(((TabbedPanelNode) configNode).getTabPlacement());

		Node[] nodes = configNode.getChildren();
		// Without children no tabs exist, so restoring a selection is skipped too.
		if (nodes == null || nodes.length == 0) {
			return;
		}

		for (Node node : nodes) {
			addTopComponent(TopComponent.createFromNode(node), null);
		}

		// Must follow the adds, because the saved index is checked against the tab count.
		restoreState();
	}

	/** @see TopComponent#saveState(Settings) */
	protected void saveState(Settings settings) {
		// Stores -1 when there are no tabs, which restoreState ignores.
		int selectedIndex = tabbedPane.getSelectedIndex();
		settings.setInt("selectedIndex", selectedIndex);
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx(TabbedPanel.class);
	}

	/**
	 * Forwards focus to the selected tab; does nothing when no tab is selected.
	 */
	public void requestFocus() {
		TopComponent selectedTopComponent = getSelectedTopComponent();
		if (selectedTopComponent != null) {
			selectedTopComponent.requestFocus();
		}
	}

	protected void setDisabledForEditingOnChildren(boolean disabled) {
	}

	private void restoreState() {
		Settings settings = getSettings();
		// An out-of-range value, e.g. a saved 3 with only 2 tabs, leaves the default selection.
		int selectedIndex = settings.getInt("selectedIndex", -1);
		if (selectedIndex >= 0 && selectedIndex < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(selectedIndex);
		}
	}

	public TopComponent[] getTopComponents() {
		int tabCount = tabbedPane.getTabCount();
		TopComponent[] topComponents = new TopComponent[tabCount];
		try {
			for (int i = 0; i < tabCount; i++) {
				topComponents[i] = (TopComponent) tabbedPane.getComponentAt(i);
			}
		} catch (Exception e) {
			topComponents = TopComponent.EMPTY_ARRAY;
		}
		return topComponents;
	}

	public boolean containsTopComponent(TopComponent tc) {
		return tabbedPane.indexOfComponent(tc) >= 0;
	}

	public TopComponent getSelectedTopComponent() {
		return (TopComponent) tabbedPane.getSelectedComponent();
	}

	public void setSelectedTopComponent(TopComponent tc) {
		tabbedPane.setSelectedComponent(tc);
	}

	public boolean addTopComponent(TopComponent tc, Object constraints) {
		if (!canAdd(tc, constraints)) {
			return false;
		}
		// A duplicate is only selected and reported as not added, so it never gets a second tab or
		// listener.
		if (tabbedPane.indexOfComponent(tc) >= 0) {
			tabbedPane.setSelectedComponent(tc);
			return false;
		}
		tabbedPane.addTab(tc.getTitle(), tc);
		tc.addPropertyChangeListener("title", titleListener);
		return true;
	}

	public void removeTopComponent(TopComponent tc) {
		tabbedPane.remove(tc);
		tc.removePropertyChangeListener("title", titleListener);
	}

	public boolean canAdd(TopComponent tc, Object constraints) {
		return true;
	}

	public void setMenu(JComponent component) {
		component.setBackground(mainPanel.getBackground());
		component.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		if (menu != null) {
			mainPanel.remove(menu);
		}
		// Re-adding the tabbed pane after the menu gives the menu the lower index, so Swing paints
		// it above the pane that covers it.
		mainPanel.remove(tabbedPane);

		menu = component;
		mainPanel.add(menu);
		mainPanel.add(tabbedPane);
		
		adjustBounds();
	}

	private void adjustBounds() {
		if (menu != null) {
			// Cast happens before the halving: with bottom inset 2, tab height 24 and icon size
			// 16, (3 + 2 + 24 - 16) = 13 becomes 6.
			int inset = (int) (INSET * 0.5
					+ UIManager.getInsets("TabbedPane.tabAreaInsets").bottom
					+ UIManager.getInt("TabbedPane.tabHeight")
					- UIManager.getInt("nodeMenu.icon.size")) / 2;
			menu.setBounds(mainPanel.getWidth() - menu.getPreferredSize().width
					- inset, inset,
					menu.getPreferredSize().width, menu.getPreferredSize().height);
		}
		
		tabbedPane.setBounds(0, 0, mainPanel.getWidth(), mainPanel.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Only the flat theme uses the null layout that needs manual bounds.
		if (Theme.isFlat()) {
			adjustBounds();
		}
		super.paintComponent(g);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	private class TitleListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			TopComponent topComponent = (TopComponent) e.getSource();
			// Components already removed from the pane give -1 and their title change is ignored.
			int index = tabbedPane.indexOfComponent(topComponent);
			if (index >= 0) {
				tabbedPane.setTitleAt(index, (String) e.getNewValue());
			}
		}
	}
}
