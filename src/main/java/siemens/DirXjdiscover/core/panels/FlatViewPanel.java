/*
 * Flat variant of a view panel whose title bar holds a burger-menu button and a status bar, and
 * which hands a node menu to the tabbed panels of each split panel it receives. Call setNodeMenu
 * before addTopComponent, or tabbed panels get the initial empty panel.
 */
package siemens.DirXjdiscover.core.panels;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.core.actions.CollapseAllAction;
import siemens.DirXjdiscover.core.actions.ExpandAllAction;

public class FlatViewPanel extends ViewPanel {
  /**
   * Empty placeholder until setNodeMenu replaces it.
   */
  private JPanel nodeMenu = new JPanel();

  public FlatViewPanel() {
    setBorder(new MatteBorder(0, 1, 0, 0, UIManager.getColor("controlShadow")));
  }

  @Override
  protected void initTitlePanel() {
    // setPersonalMenu and setStatusPanel cast titlePanel to FlatTitlePanel, so they rely on this
    // override.
    titlePanel = new FlatTitlePanel();
  }

  public void setPersonalMenu(JButton button) {
    ((FlatTitlePanel) titlePanel).setBurgerMenu(button);
  }

  public void setStatusPanel(StatusBar.FlatStatusBar statusBar) {
    ((FlatTitlePanel) titlePanel).setStatusPanel(statusBar);
  }

  public void setNodeMenu(NodeMenuPanel panel) {
    nodeMenu = panel;
    final ArrayList<SystemAction> actions = new ArrayList<>();
    actions.add(new ExpandAllAction(this));
    actions.add(new CollapseAllAction(this));
    // Expand and collapse actions act on this panel's tree.
    panel.addTreeActions(actions);
  }

  @Override
  public boolean addTopComponent(TopComponent tc, Object constraints) {
    // Only direct children of the split panel are checked.
    if (tc instanceof SplitPanel splitPanel) {
      for (final TopComponent stc : splitPanel.getTopComponents()) {
        if (stc instanceof TabbedPanel tabbedPanel) {
          tabbedPanel.setMenu(nodeMenu);
        }
      }
    }
    return super.addTopComponent(tc, constraints);
  }

}
