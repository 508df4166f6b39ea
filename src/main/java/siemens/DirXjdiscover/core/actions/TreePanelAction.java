package siemens.DirXjdiscover.core.actions;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.FlatViewPanel;
import siemens.DirXjdiscover.core.panels.SplitPanel;
import siemens.DirXjdiscover.core.panels.TabbedPanel;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Base class for actions that affect the tree view of a view panel. The tree view
 * is looked up in the selected tab of the view panel's split panel.
 */
public abstract class TreePanelAction extends SystemAction {

    private final FlatViewPanel viewPanel;

    public TreePanelAction(FlatViewPanel viewPanel, Icon icon, String name) {
        super();

        this.viewPanel = viewPanel;

        putValue(SMALL_ICON, icon);
        putValue(SHORT_DESCRIPTION, name);
        putValue(NAME, name);
    }


    protected NodeTreeView getTreeView() {
        TopComponent tc = viewPanel.getTopComponents().length > 0 ? viewPanel.getTopComponents()[0] : null;
        if (tc instanceof SplitPanel splitPanel) {
            for (TopComponent component : splitPanel.getTopComponents()) {
                if (component instanceof TabbedPanel tabbedPanel) {
                    if (tabbedPanel.getTabbedPane().getSelectedComponent() instanceof TreePanel treePanel) {
                        return treePanel.getTreeView();
                    }
                }
            }
        }

        return null;
    }
}
