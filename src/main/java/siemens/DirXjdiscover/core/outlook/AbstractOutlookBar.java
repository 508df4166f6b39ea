package siemens.DirXjdiscover.core.outlook;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JPanel;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * Base of the views bars: shows the view groups of a {@link Views} node, each with a
 * {@link GroupIconView} listing its views, and follows the changes of the Views node.
 */
public abstract class AbstractOutlookBar extends JPanel {
  /** The views shown, or null. */
  protected Views views;

  // created lazily: the subclass fields are not initialized while this constructor runs
  private AbstractOutlookNodeListener<?> listener;
  private boolean textVisible = true;

  /**
   * Shows the view groups of the given views, replacing the former ones.
   *
   * @param views the views to show, or null to show nothing
   */
  public void setViews(Views views) {
    // Detach from the former views first, so that its later changes no longer reach this bar.
    if (this.views != null) {
      this.views.removeNodeListener(this.listener);
      this.views.removePropertyChangeListener(this.listener);
      this.views.removeChildrenPropertyChangeListener(this.listener);
    }
    // Runs while this.views still holds the former views, so the subclass can remove the old
    // groups' components.
    this.clearAll();

    this.views = views;
    if (views != null) {
      ViewGroup[] viewGroups = views.getChildren(ViewGroup.class);
      for (int i = 0; i < viewGroups.length; ++i) {
        this.addViewGroup(i, viewGroups[i]);
      }

      // One listener serves every views set here; it is made on first use and reused after that.
      if (this.listener == null) {
        this.listener = this.createListener();
      }
      // The listeners are added only after the existing groups are built, so they report later
      // changes only.
      views.addNodeListener(this.listener);
      views.addPropertyChangeListener(this.listener);
      views.addChildrenPropertyChangeListener(this.listener);

      // the active view group was set before, so no event reports it
      this.listener.activeViewGroupChanged(
          new PropertyChangeEvent(views, "activeViewGroup", null, views.getActiveViewGroup())); //NOI18N
      // Runs last, when the groups and the active view group are already in place.
      this.setViewsSpecific();
    }
    // Also runs for null views, so an emptied bar is laid out and drawn again.
    this.revalidate();
    this.repaint();
  }

  /**
   * Shows or hides the texts of the views in the group icon views.
   *
   * @param visible true to show the texts
   */
  public void setTextVisible(boolean visible) {
    this.textVisible = visible;
    // Only the groups shown now are updated; groups added later take the setting from textVisible.
    for (GroupIconView groupIconView : this.getGroupIconViews()) {
      groupIconView.showText(visible);
    }
    this.revalidate();
    this.repaint();
  }

  /**
   * Creates the listener that keeps the bar in step with the views.
   *
   * @return the listener
   */
  protected abstract AbstractOutlookNodeListener<?> createListener();

  /**
   * Adds the components of a view group.
   *
   * @param groupIndex index of the group among the children of the views
   * @param groupNode  the view group
   */
  public abstract void addViewGroup(int groupIndex, ViewGroup groupNode);

  /**
   * Removes the components of a view group.
   *
   * @param groupNode the view group
   */
  public abstract void removeViewGroup(ViewGroup groupNode);

  /**
   * Returns the group icon view listing the given view.
   *
   * @param node a view
   * @return the group icon view, or null
   */
  public abstract GroupIconView findGroupIconView(Node node);

  /**
   * Removes the components of all view groups.
   */
  protected abstract void clearAll();

  /**
   * Applies what the subclass needs after new views have been set; views is not null.
   */
  protected abstract void setViewsSpecific();

  /**
   * Returns the group icon views of all view groups shown.
   *
   * @return the group icon views
   */
  protected abstract List<GroupIconView> getGroupIconViews();

  /**
   * Creates the (invisible) icon view listing the views of a view group.
   *
   * @param groupNode the view group
   * @return the new group icon view
   */
  protected GroupIconView createGroupIconView(ViewGroup groupNode) {
    GroupIconView groupIconView = new GroupIconView(this.views, groupNode);
    // New groups follow the current setting, even when it was changed before they were added.
    groupIconView.showText(this.textVisible);
    groupIconView.setVisible(false);
    return groupIconView;
  }
}
