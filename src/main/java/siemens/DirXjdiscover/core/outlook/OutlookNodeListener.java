/*
 * Keeps the outlook bar in step with node events. When the active view group changes, the old
 * group's icon view is hidden and the new one is shown and focused; if no button matches the new
 * group, a filler is added instead. Label or icon changes refresh the matching group button, and
 * adding, removing or reordering children recomputes the bar's grid-y constraints.
 */
package siemens.DirXjdiscover.core.outlook;

import java.beans.PropertyChangeEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;

class OutlookNodeListener extends AbstractOutlookNodeListener<OutlookBar> {
  public OutlookNodeListener(OutlookBar outlookBar) {
    super(outlookBar);
  }

  @Override
  protected void activeViewGroupChanged(PropertyChangeEvent event) {
    // Either lookup may yield no button, which the checks below allow for.
    GroupButton oldGroupButton = this.outlookBar.findGroupButton((Node) event.getOldValue());
    GroupButton newGroupButton = this.outlookBar.findGroupButton((Node) event.getNewValue());

    if (oldGroupButton != null) {
      oldGroupButton.getIconView().setVisible(false);
    }

    if (newGroupButton != null) {
      newGroupButton.getIconView().setVisible(true);
      // The filler is only needed while no icon view is visible, so it is removed here and added
      // in the other branch.
      this.outlookBar.removeFiller();
      newGroupButton.getIconView().requestFocus();
    } else {
      this.outlookBar.addFiller();
    }
    // Relays out the bar once the visibility and filler changes are done.
    this.outlookBar.doLayout();
  }

  @Override
  protected void viewGroupChanged(Node source, String propertyName) {
    // only changes of the label or icon are of interest
    // caution: may receive null for main event!!!
    if (propertyName == null || propertyName.equals("displayName") || propertyName.equals("icon")) {
      GroupButton groupButton = this.outlookBar.findGroupButton(source);
      if (groupButton != null) {
        groupButton.update();
      }
    }
  }

  @Override
  public void childrenAdded(final NodeChildrenEvent e) {
    // The base handling runs first so the constraints are recomputed over the updated children.
    super.childrenAdded(e);
    this.outlookBar.updateGridYConstraints();
  }

  @Override
  public void childrenRemoved(NodeChildrenEvent e) {
    super.childrenRemoved(e);
    this.outlookBar.updateGridYConstraints();
  }

  /**
   * Only the order changes, so the grid-y constraints are all that needs updating.
   */
  public void childrenReordered(NodeReorderEvent e) {
    this.outlookBar.updateGridYConstraints();
  }

  public void nodeDestroyed(NodeEvent ev) {
  }

  public void vetoableUnloadChildren(NodeEvent e) {
  }
}
