/*
 * Action with the "collapseAll" standard icon that collapses every node of the tree view belonging
 * to the flat view panel it was built with.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.swing.icons.StandardIcon;
import siemens.DirXjdiscover.core.panels.FlatViewPanel;

/**
 * Action that collapses all nodes in the tree view.
 */
public class CollapseAllAction extends TreePanelAction {

    /**
     * Constructor.
     */
    public CollapseAllAction(FlatViewPanel viewPanel) {
        super(viewPanel,
                new StandardIcon("collapseAll").getIcon(),
                "Collapse All");
    }


    public void actionPerformed(ActionEvent e) {
        var treeView = getTreeView();
        // The panel may have no tree view, and then the action does nothing.
        if (treeView != null) {
            treeView.collapseAll();
        }
    }
}
