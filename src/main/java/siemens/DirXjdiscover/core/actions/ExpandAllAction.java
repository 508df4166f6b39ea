/*
 * Action with the "expandAll" standard icon that expands every node of the tree view belonging to
 * the flat view panel it was built with.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.swing.icons.StandardIcon;
import siemens.DirXjdiscover.core.panels.FlatViewPanel;

/**
 * Action that expands all nodes in the tree view.
 */
public class ExpandAllAction extends TreePanelAction {

    /**
     * Constructor.
     */
    public ExpandAllAction(FlatViewPanel viewPanel) {
        super(viewPanel,
                new StandardIcon("expandAll").getIcon(),
                "Expand All");
    }


    public void actionPerformed(ActionEvent e) {
        var treeView = getTreeView();
        // The panel may have no tree view, and then the action does nothing.
        if (treeView != null) {
            treeView.expandAll();
        }
    }
}
