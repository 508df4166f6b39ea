package siemens.DirXjdiscover.core.outlook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.views.ViewGroup;

import solutions.dirx.common.ui.themes.Theme;

/**
 * A Swing component designed to look similar to the part of Microsoft Outlook
 * that displays a list of panels that can be selected via a click on the
 * corresponding bar.
 */
public class OutlookBar extends AbstractOutlookBar {
  private final GridBagLayout gridbag = new GridBagLayout();
  private final GridBagConstraints c = new GridBagConstraints();
  private final GridBagConstraints groupConstraints = new GridBagConstraints();
  private final JLabel filler = new JLabel();
  private final ArrayList<GroupButton> groupButtons = new ArrayList<>();
  private final JPanel groupPanel = new JPanel();
  private final JPanel viewsPanel = new JPanel();

  public OutlookBar() {
    if (Theme.isFlat()) {
      this.setBorder(BorderFactory.createEmptyBorder());
      this.setLayout(new BorderLayout());
      this.groupPanel.setLayout(new GridBagLayout());
      this.viewsPanel.setLayout(this.gridbag);

      // The fill panel takes the remaining height so the group buttons stay at the top.
      JPanel fillPanel = new JPanel(new BorderLayout());
      fillPanel.setBackground(UIManager.getColor("outlookBar.background"));
      JPanel containPanel = new JPanel(new BorderLayout());
      containPanel.setBackground(UIManager.getColor("outlookBar.background"));
      containPanel.add(this.groupPanel, BorderLayout.NORTH);
      containPanel.add(fillPanel, BorderLayout.CENTER);

      this.add(containPanel, BorderLayout.WEST);
      this.add(this.viewsPanel, BorderLayout.CENTER);

      this.groupPanel.setBackground(UIManager.getColor("outlookBar.background"));
      this.viewsPanel.setBackground(UIManager.getColor("outlookBar.background"));

      containPanel.setBorder(BorderFactory.createEmptyBorder());
      this.viewsPanel.setBorder(BorderFactory.createEmptyBorder());

      this.groupConstraints.gridwidth = GridBagConstraints.REMAINDER;
      this.c.fill = GridBagConstraints.BOTH;
      this.c.anchor = GridBagConstraints.NORTHWEST;
      this.c.weightx = 1.0;
      this.c.weighty = 1.0;
    } else {
      // All children share column 0 and stretch to the full width.
      this.c.gridx = 0;
      this.c.weightx = 1.0;
      this.setLayout(this.gridbag);
    }
  }

  @Override
  protected AbstractOutlookNodeListener<OutlookBar> createListener() {
    return new OutlookNodeListener(this);
  }

  /**
   * Builds the label text for a group button. Texts containing blanks or line
   * breaks are converted to centered HTML in the given color.
   *
   * @param displayName Text to display
   * @param color       Color of the text
   * @return the Label for a group button
   */
  public static String buildLabelText(String displayName, Color color) {
    // Text without blanks or line breaks stays plain and unwrapped; a blank alone is enough to
    // switch to HTML.
    if (displayName.indexOf(' ') < 0 && displayName.indexOf('\n') < 0) {
      return displayName;
    }

    // Text that is already HTML is passed through without color or escaping.
    if (displayName.startsWith("<html>")) {
      return displayName;
    }

    StringBuilder buf = new StringBuilder(displayName.length() + 50);
    buf.append("<html><p align=\"center\" style=\"color: #");
    // The mask drops the alpha byte, so a color of 0xFF336699 becomes "336699".
    buf.append(String.format("%06x", color.getRGB() & 0xFFFFFF));
    buf.append(";\">"); //$NON-NLS-1$

    // Newlines are returned as tokens of their own so they can become <br>, e.g. "Data\nViews"
    // renders as "Data<br>Views".
    StringTokenizer st = new StringTokenizer(displayName, "\n", true); //$NON-NLS-1$
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      if (line.equals("\n")) {
        buf.append("<br>"); //$NON-NLS-1$
      } else {
        buf.append(HtmlUtilities.escapeSpecialCharacters(line));
      }
    }
    buf.append("</p></html>"); //$NON-NLS-1$
    return buf.toString();
  }

  /**
   * Adds a high-level group button to the button bar. The group button displays
   * an icon on top of an arbitrary text. Additionally a group button is
   * clickable and sends events to its surrounding ActionListener objects.
   *
   * @param groupIndex Index at which one new GroupButton will be inserted
   * @param groupNode  Compound node containing the nodes that will be connected
   *                   to the new group button once it has been created
   */
  @Override
  public void addViewGroup(int groupIndex, ViewGroup groupNode) {
    GroupButton groupButton;
    if (Theme.isFlat()) {
      groupButton = new RotatedButton(groupNode);
      // REMAINDER ends the row, so each rotated button gets a row of its own.
      this.groupPanel.add(groupButton, this.groupConstraints);
    } else {
      groupButton = new GroupButton(groupNode);
      // Each group owns two rows, the button at an even row and its icon view just below; group
      // index 2 uses rows 4 and 5.
      this.c.gridy = groupIndex * 2;
      // The constraints object is shared and changed by every call, so fill and weighty must be
      // reset here before they are applied.
      this.c.fill = GridBagConstraints.HORIZONTAL;
      this.c.weighty = 0.0;
      this.gridbag.setConstraints(groupButton, this.c);
      this.add(groupButton);
    }
    // A vetoed change leaves the previous group active.
    groupButton.addActionListener(e -> {
      GroupButton clickedButton = (GroupButton) e.getSource();
      ViewGroup viewGroup = (ViewGroup) clickedButton.getNode();
      try {
        this.views.setActiveViewGroup(viewGroup);
      } catch (PropertyVetoException e1) {
        //no rollback handling necessary
      }
    });

    // This list keeps creation order, which is also the order getGroupIconViews returns.
    this.groupButtons.add(groupButton);

    GroupIconView groupIconView = this.createGroupIconView(groupNode);
    groupButton.setIconView(groupIconView);

    if (Theme.isFlat()) {
      // In the flat theme the views sit in their own panel, apart from the rotated buttons in the
      // group column.
      this.viewsPanel.add(groupIconView, this.c);
    } else {
      this.c.gridy = groupIndex * 2 + 1;
      this.c.fill = GridBagConstraints.BOTH;
      this.c.weighty = 1.0;
      this.gridbag.setConstraints(groupIconView, this.c);
      this.add(groupIconView);
    }
  }

  /**
   * Removes the UI components for a group node
   *
   * @param groupNode node whose components are removed
   */
  @Override
  public void removeViewGroup(ViewGroup groupNode) {
    GroupButton groupButton = this.findGroupButton(groupNode);
    if (groupButton != null) {
      // Removal goes through each component's own parent, so it works in both themes.
      groupButton.getParent().remove(groupButton);
      groupButton.getIconView().getParent().remove(groupButton.getIconView());
      this.groupButtons.remove(groupButton);
    }
  }

  /**
   * add the filler that spans the rest of the outlook bar
   */
  public void addFiller() {
    if (!Theme.isFlat()) {
      // Row 100 lies below the rows 0 to 99 used by the first 50 groups.
      this.c.gridy = 100;
      this.c.fill = GridBagConstraints.BOTH;
      this.c.weighty = 1.0;
      this.gridbag.setConstraints(this.filler, this.c);
      this.add(this.filler);
    }
  }

  /**
   * remove the filler that spans the rest of the outlook bar
   */
  public void removeFiller() {
    if (!Theme.isFlat()) {
      this.remove(this.filler);
    }
  }

  /**
   * Returns the GroupButton belonging to the given node.
   *
   * @param node node
   * @return the GroupButton of the node
   */
  public GroupButton findGroupButton(Node node) {
    if (node == null) {
      return null;
    }
    int count;
    if (Theme.isFlat()) {
      count = this.groupPanel.getComponentCount();
    } else {
      count = this.getComponentCount();
    }
    for (int i = 0; i < count; ++i) {
      Component component;
      if (Theme.isFlat()) {
        component = this.groupPanel.getComponent(i);
      } else {
        component = this.getComponent(i);
      }
      if (component instanceof GroupButton groupButton) {
        // Nodes are matched by identity, not by equals.
        if (groupButton.getNode() == node) {
          return groupButton;
        }
      }
    }
    return null;
  }

  /**
   * Returns the GroupIconView containing a child node in one of the child icon views.
   *
   * @param node node
   * @return the GroupIconView containing the node
   */
  @Override
  public GroupIconView findGroupIconView(Node node) {
    if (node == null) {
      return null;
    }
    int count;
    if (Theme.isFlat()) {
      count = this.viewsPanel.getComponentCount();
    } else {
      count = this.getComponentCount();
    }
    for (int i = 0; i < count; ++i) {
      Component component;
      if (Theme.isFlat()) {
        component = this.viewsPanel.getComponent(i);
      } else {
        component = this.getComponent(i);
      }
      if (component instanceof GroupIconView groupIconView) {
        // The first icon view whose tree contains the node is returned.
        if (groupIconView.getIndexOfNode(node) >= 0) {
          return groupIconView;
        }
      }
    }
    return null;
  }

  @Override
  protected void clearAll() {
    this.groupButtons.clear();
    if (Theme.isFlat()) {
      this.viewsPanel.removeAll();
      this.viewsPanel.revalidate();
      this.groupPanel.removeAll();
      this.groupPanel.revalidate();
    } else {
      // In the classic theme this also removes the filler.
      this.removeAll();
      this.revalidate();
    }
  }

  @Override
  protected void setViewsSpecific() {
    // The filler is added only when no group is active.
    if (this.views.getActiveViewGroup() == null) {
      this.addFiller();
    }
  }

  /**
   * The entries in the GridBagLayout created for Outlook bars with multiple
   * group buttons have exactly two entries for a group button: weight 0 for the
   * group button and weight 1 for the corresponding icon view. The predefined
   * gridy values, however, correspond to the order in which these buttons were
   * created. This method adapts these gridy values to the order visible to the
   * user and thus needs to be invoked as soon as the order of the children
   * changes.
   */
  public void updateGridYConstraints() {
    if (!Theme.isFlat()) {
      GridBagLayout layout = (GridBagLayout) this.getLayout();

      int count = this.getComponentCount();
      for (int i = 0; i < count; ++i) {
        Component c = this.getComponent(i);
        Node node;
        int index;
        GridBagConstraints gbc;

        if (c instanceof GroupButton groupButton) {
          node = groupButton.getNode();
          index = this.views.getIndexOfChild(node);
          // The layout returns a copy of the constraints, so the changed copy has to be set back.
          gbc = layout.getConstraints(groupButton);
          // The row is taken from the node's position among the views, not from the order in which
          // it was added; the filler at row 100 keeps its place.
          gbc.gridy = index * 2;
          layout.setConstraints(groupButton, gbc);
        } else if (c instanceof GroupIconView groupIconView) {
          node = groupIconView.getRoot();
          index = this.views.getIndexOfChild(node);
          gbc = layout.getConstraints(groupIconView);
          gbc.gridy = index * 2 + 1;
          layout.setConstraints(groupIconView, gbc);
        }
      }
      this.revalidate();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    for (Component comp : this.getComponents()) {
      comp.setEnabled(enabled);
    }
  }

  @Override
  protected List<GroupIconView> getGroupIconViews() {
    List<GroupIconView> groupIconViews = new ArrayList<>();
    for (GroupButton groupButton : this.groupButtons) {
      groupIconViews.add(groupButton.getIconView());
    }
    return groupIconViews;
  }
}
