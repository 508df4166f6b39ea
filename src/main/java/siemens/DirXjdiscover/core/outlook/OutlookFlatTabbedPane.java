/*
 * A tab pane with tabs on the left edge that scroll when they overflow, drawn by a FlatLaf UI
 * subclass with the tab text rotated to read vertically. Its own foreground, background and font
 * come from "outlook.tabbedPane.*" UIManager keys. The nested UI then replaces FlatLaf's tab
 * insets and its selection and hover colors with outlook-specific values.
 */
package siemens.DirXjdiscover.core.outlook;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatTabbedPaneUI;

import java.awt.Insets;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class OutlookFlatTabbedPane extends JTabbedPane {

  public OutlookFlatTabbedPane() {
    super(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
    // The custom UI is installed before the client property and colors are set, so FlatLaf sees
    // the rotation property on this UI instance.
    this.setUI(new OutlookFlatTabbedPaneUI());
    this.putClientProperty(FlatClientProperties.TABBED_PANE_TAB_ROTATION,
                           FlatClientProperties.TABBED_PANE_TAB_ROTATION_LEFT);
    this.setForeground(UIManager.getColor("outlook.tabbedPane.foreground"));
    this.setBackground(UIManager.getColor("outlook.tabbedPane.background"));
    this.setFont(UIManager.getFont("outlook.tabbedPane.font"));

  }

  /*
   * Tabbed pane ui applying the outlook specific insets and colors.
   */
  private static class OutlookFlatTabbedPaneUI extends FlatTabbedPaneUI {

    @Override
    protected void installDefaults() {
      super.installDefaults();
      // These assignments must follow super.installDefaults() so they replace the values FlatLaf
      // has just installed; the top inset of the tab area is negative (-5).
      this.tabAreaInsets = new Insets(-5, 0, 0, 0);
      this.tabInsets = new Insets(10, 12, 8, 12);
      this.tabSelectionInsets = new Insets(5, 0, 0, 0);
      this.selectedForeground = UIManager.getColor("outlook.tabbedPane.selectionForeground");
      this.selectedBackground = UIManager.getColor("outlook.tabbedPane.selectionBackground");
      this.hoverColor = UIManager.getColor("outlook.tabbedPane.hoverBackground");
      this.hoverForeground = UIManager.getColor("outlook.tabbedPane.hoverForeground");
    }

  }
}
