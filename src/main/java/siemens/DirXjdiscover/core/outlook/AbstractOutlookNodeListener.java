package siemens.DirXjdiscover.core.outlook;

import java.beans.PropertyChangeEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * Listener of the Views node shown by a views bar: passes added and removed view groups,
 * the active view group, the active views and changes of the view groups to the bar.
 *
 * @param <T> the type of the views bar
 */
public abstract class AbstractOutlookNodeListener<T extends AbstractOutlookBar> extends NodeAdapter {
  /** The views bar kept in step. */
  protected final T outlookBar;

  /**
   * Creates the listener of a views bar.
   *
   * @param outlookBar the views bar
   */
  protected AbstractOutlookNodeListener(T outlookBar) {
    this.outlookBar = outlookBar;
  }

  /**
   * Called when the active view group of the views changes.
   *
   * @param event the event; old and new value are view groups or null
   */
  protected abstract void activeViewGroupChanged(PropertyChangeEvent event);

  /**
   * Called when a property of a view group changes.
   *
   * @param source       the view group
   * @param propertyName name of the property, or null when several changed
   */
  protected abstract void viewGroupChanged(Node source, String propertyName);

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    Object source = e.getSource();
    String propertyName = e.getPropertyName();
    if (source instanceof Views) {
      if ("activeViewGroup".equals(propertyName)) { //NOI18N
        this.activeViewGroupChanged(e);
      }
    } else if (source instanceof ViewGroup viewGroup) {
      // each group icon view shows the active view of its group; the group reports every
      // change of it, also those made through the views
      if ("activeView".equals(propertyName)) { //NOI18N
        Node view = (Node) e.getNewValue();
        GroupIconView groupIconView = this.outlookBar.findGroupIconView(view);
        if (groupIconView != null) {
          groupIconView.setSelectedNodes(new Node[]{view});
        }
      }
      this.viewGroupChanged(viewGroup, propertyName);
    }
  }

  @Override
  public void childrenAdded(NodeChildrenEvent e) {
    if (e.getSource() instanceof Views views) {
      for (Node node : e.getDelta()) {
        if (node instanceof ViewGroup viewGroup) {
          this.outlookBar.addViewGroup(views.getIndexOfChild(viewGroup), viewGroup);
        }
      }
    }
  }

  @Override
  public void childrenRemoved(NodeChildrenEvent e) {
    if (e.getSource() instanceof Views) {
      for (Node node : e.getDelta()) {
        if (node instanceof ViewGroup viewGroup) {
          this.outlookBar.removeViewGroup(viewGroup);
        }
      }
    }
  }
}
