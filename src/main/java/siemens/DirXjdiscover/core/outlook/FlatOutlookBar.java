package siemens.DirXjdiscover.core.outlook;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.views.ViewGroup;

/**
 * The views bar of the flat layout: one tab per view group, titled with the group's display
 * name and icon, holding the icon view of the group's views.
 */
public class FlatOutlookBar extends AbstractOutlookBar {
  private final OutlookFlatTabbedPane tabbedPane = new OutlookFlatTabbedPane();
  // true while the bar itself changes the tabs, so that no view group gets activated
  private boolean adjusting;

  /**
   * Creates an empty views bar.
   */
  public FlatOutlookBar() {
    this.setLayout(new BorderLayout());
    this.setBackground(UIManager.getColor("outlookBar.background")); //NOI18N
    this.add(this.tabbedPane, BorderLayout.CENTER);

    this.tabbedPane.addChangeListener(e -> {
      GroupIconView groupIconView = (GroupIconView) this.tabbedPane.getSelectedComponent();
      if (this.adjusting || this.views == null || groupIconView == null
          || groupIconView.getRoot() == this.views.getActiveViewGroup()) {
        return;
      }
      try {
        this.views.setActiveViewGroup((ViewGroup) groupIconView.getRoot());
      } catch (PropertyVetoException e1) {
        this.selectTab(this.views.getActiveViewGroup());
      }
    });
  }

  @Override
  protected AbstractOutlookNodeListener<FlatOutlookBar> createListener() {
    return new FlatOutlookNodeListener(this);
  }

  @Override
  public void addViewGroup(int groupIndex, ViewGroup groupNode) {
    this.adjusting = true;
    try {
      this.tabbedPane.insertTab(groupNode.getDisplayName(),
                                groupNode.getIcon(BeanInfo.ICON_COLOR_16x16),
                                this.createGroupIconView(groupNode),
                                groupNode.getShortDescription(),
                                groupIndex);
    } finally {
      this.adjusting = false;
    }
  }

  @Override
  public void removeViewGroup(ViewGroup groupNode) {
    int index = this.indexOfGroup(groupNode);
    if (index >= 0) {
      this.adjusting = true;
      try {
        this.tabbedPane.removeTabAt(index);
      } finally {
        this.adjusting = false;
      }
      this.selectTab(this.views.getActiveViewGroup());
    }
  }

  @Override
  public GroupIconView findGroupIconView(Node node) {
    for (GroupIconView groupIconView : this.getGroupIconViews()) {
      if (groupIconView.getIndexOfNode(node) >= 0) {
        return groupIconView;
      }
    }
    return null;
  }

  @Override
  protected void clearAll() {
    this.adjusting = true;
    try {
      this.tabbedPane.removeAll();
    } finally {
      this.adjusting = false;
    }
  }

  @Override
  protected void setViewsSpecific() {
    // the tabs need nothing more
  }

  @Override
  protected List<GroupIconView> getGroupIconViews() {
    List<GroupIconView> groupIconViews = new ArrayList<>();
    for (int i = 0; i < this.tabbedPane.getTabCount(); ++i) {
      groupIconViews.add((GroupIconView) this.tabbedPane.getComponentAt(i));
    }
    return groupIconViews;
  }

  /*
   * Returns the index of the tab of a view group, or -1.
   */
  private int indexOfGroup(Node groupNode) {
    for (int i = 0; i < this.tabbedPane.getTabCount(); ++i) {
      if (((GroupIconView) this.tabbedPane.getComponentAt(i)).getRoot() == groupNode) {
        return i;
      }
    }
    return -1;
  }

  /*
   * Selects the tab of a view group; none when the group is null or not shown.
   */
  private void selectTab(Node groupNode) {
    this.adjusting = true;
    try {
      this.tabbedPane.setSelectedIndex(this.indexOfGroup(groupNode));
    } finally {
      this.adjusting = false;
    }
  }

  /*
   * Retitles the tab of a view group.
   */
  private void updateTab(Node groupNode) {
    int index = this.indexOfGroup(groupNode);
    if (index >= 0) {
      this.tabbedPane.setTitleAt(index, groupNode.getDisplayName());
      this.tabbedPane.setIconAt(index, groupNode.getIcon(BeanInfo.ICON_COLOR_16x16));
      this.tabbedPane.setToolTipTextAt(index, groupNode.getShortDescription());
    }
  }

  /*
   * Keeps the tabs in step with the views.
   */
  private static class FlatOutlookNodeListener extends AbstractOutlookNodeListener<FlatOutlookBar> {
    FlatOutlookNodeListener(FlatOutlookBar outlookBar) {
      super(outlookBar);
    }

    @Override
    protected void activeViewGroupChanged(PropertyChangeEvent event) {
      this.outlookBar.selectTab((Node) event.getNewValue());
    }

    @Override
    protected void viewGroupChanged(Node source, String propertyName) {
      // null means several properties changed
      if (propertyName == null || propertyName.equals("displayName") //NOI18N
          || propertyName.equals("icon") || propertyName.equals("shortDescription")) { //NOI18N
        this.outlookBar.updateTab(source);
      }
    }
  }
}
