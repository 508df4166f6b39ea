package siemens.DirXjdiscover.core.outlook;

import java.beans.BeanInfo;

import javax.swing.JButton;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Button of a view group in the views bar: shows the group's display name and icon and
 * owns the icon view listing the group's views.
 */
public class GroupButton extends JButton {
  private final Node node;
  private GroupIconView iconView;

  /**
   * Creates the button of a view group.
   *
   * @param node the view group
   */
  public GroupButton(Node node) {
    this.node = node;
    this.update();
  }

  /**
   * Returns the view group of this button.
   *
   * @return the view group
   */
  public Node getNode() {
    return this.node;
  }

  /**
   * Returns the icon view listing the views of the group.
   *
   * @return the icon view, or null
   */
  public GroupIconView getIconView() {
    return this.iconView;
  }

  /**
   * Sets the icon view listing the views of the group.
   *
   * @param iconView the icon view
   */
  public void setIconView(GroupIconView iconView) {
    this.iconView = iconView;
  }

  /**
   * Reads the display name and the icon of the group again.
   */
  public void update() {
    this.setText(OutlookBar.buildLabelText(this.node.getDisplayName(), this.getForeground()));
    this.setIcon(this.node.getIcon(BeanInfo.ICON_COLOR_16x16));
  }
}
