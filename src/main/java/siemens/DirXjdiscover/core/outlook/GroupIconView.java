package siemens.DirXjdiscover.core.outlook;

import java.beans.PropertyVetoException;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * Lists the views of a view group in the views bar; a click on a view activates it.
 * Its root is the view group.
 */
public class GroupIconView extends NodeListView {
  private final OutlookListCellRenderer renderer = new OutlookListCellRenderer();

  /**
   * Creates the icon view of a view group, with the group's active view selected.
   *
   * @param views     the views the group belongs to
   * @param groupNode the view group
   */
  GroupIconView(Views views, ViewGroup groupNode) {
    this.setCellRenderer(this.renderer);
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
    this.hideBorder();

    JList<Node> list = this.getList();
    list.setBackground(UIManager.getColor("outlookBar.background")); //NOI18N
    list.setSelectionForeground(UIManager.getColor("outlookBar.selectionForeground")); //NOI18N
    this.getViewport().setBackground(list.getBackground());

    this.setRoot(groupNode);
    this.setSelectedNodes(new Node[]{groupNode.getActiveView()});

    // only selections made by the user arrive here
    this.addNodeSelectionListener(e -> {
      Node[] nodes = e.getNodes();
      if (nodes.length == 1) {
        try {
          views.setActiveView((View) nodes[0]);
        } catch (PropertyVetoException e1) {
          // the view was not activated: show the active one again
          this.setSelectedNodes(new Node[]{groupNode.getActiveView()});
        }
      }
    });
  }

  /**
   * Shows or hides the texts of the views.
   *
   * @param showText true to show the texts
   */
  void showText(boolean showText) {
    this.renderer.showText(showText);
    // setting the renderer anew makes the list measure its cells again
    this.setCellRenderer(null);
    this.setCellRenderer(this.renderer);
  }
}
