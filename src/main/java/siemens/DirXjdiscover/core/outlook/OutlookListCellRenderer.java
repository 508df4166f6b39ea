/*
 * Renders node list cells for the outlook bar. Every cell gets a 4-pixel empty border and its
 * plain text as tooltip, then either formatted label text or no text. The selection flag is stored
 * while the component is configured and read again in paint, where the selected cell gets extra
 * decoration: under the flat theme a rounded stripe from "outlookBar.selectionStripe.*" UIManager
 * keys, otherwise a translucent white gradient with two rounded outlines. Because one renderer
 * component serves all cells, paint relies on the flag of the cell configured last.
 */
package siemens.DirXjdiscover.core.outlook;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.nodes.views.NodeListCellRenderer;
import siemens.DirXjdiscover.api.swing.CompoundIcon;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

class OutlookListCellRenderer extends NodeListCellRenderer {

  // The normalBorder keeps the same distance to the icon
  private final Border normalBorder = new EmptyBorder(4, 4, 4, 4);
  /**
   * Set for each cell in getListCellRendererComponent and read in paint.
   */
  private boolean isSelected;
  /**
   * When false, cells show only the icon and the text is left to the tooltip.
   */
  private boolean showText = true;

  public OutlookListCellRenderer() {
    super(false);
  }

  /**
   * Show the text or not
   *
   * @param showText boolean value
   */

  public void showText(Boolean showText) {
    this.showText = showText;
  }

  /**
   * Picks the list's selection colors for a selected cell and its normal colors otherwise.
   */
  protected void setSelectionEffect(JList list, boolean isSelected) {

    if (isSelected) {
      this.setBackground(list.getSelectionBackground());
      this.setForeground(list.getSelectionForeground());
    } else {
      this.setBackground(list.getBackground());
      this.setForeground(list.getForeground());
    }
  }

  protected Color getIconSelectionColor() {
    return UIManager.getColor("outlookBar.selectionForeground");
  }

  @Override
  protected Icon getSelectionIcon(boolean isSelected, Icon icon) {
    // Combine the icon loaded from the node with an empty icon
    return new CompoundIcon(new ImageIcon(), super.getSelectionIcon(isSelected, icon), 3);
  }

  @Override
  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {

    // Stored before anything else so the following paint call decorates exactly the cells reported
    // as selected.
    this.isSelected = isSelected;

    Component comp = super.getListCellRendererComponent(list,
                                                        value,
                                                        index,
                                                        isSelected,
                                                        cellHasFocus);

    // Applied after the base renderer has configured the cell, so any border it set is replaced.
    this.setBorder(this.normalBorder);

    // The tooltip is taken before the text is rewritten, so it keeps the plain text even when the
    // label is formatted or cleared.
    this.setToolTipText(this.getText());
    if (this.showText) {
      // Formatting uses the foreground already set on this component for the current cell.
      this.setText(OutlookBar.buildLabelText(this.getText(), this.getForeground()));
    } else {
      this.setText("");
    }
    return comp;
  }

  @Override
  public void paint(Graphics g) {
    // Decoration is painted after the normal cell content so it lies on top of it.
    super.paint(g);

    if (isSelected) {
      int width = this.getWidth();
      int height = this.getHeight();

      Graphics2D g2 = (Graphics2D) g;
      // The hint is set on the caller's graphics and stays in effect for the rest of this paint
      // call.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      if (Theme.isFlat()) {
        // The stripe width comes from UIManager and the stripe spans the full cell height before
        // margins are applied.
        this.paintSelectionStripe(g2,
                                  UIManager.getInt("outlookBar.selectionStripe.width"),
                                  height);
      } else {
        // The vertical gradient fades from white at alpha 70 at the top to alpha 20 at the bottom;
        // g and g2 are the same object, so the following g calls use this paint.
        g2.setPaint(new GradientPaint(0, 0, DefaultColor.of(255, 255, 255, 70), 0, height, DefaultColor.of(255, 255, 255,
                                                                                                           20)));
        g.fillRoundRect(2, 2, width - 4, height - 4, 3, 3);

        g.setColor(DefaultColor.of(255, 255, 255, 50));
        // An inner outline 1 pixel in at alpha 50, then an outer outline on the cell edge at alpha
        // 150.
        g.drawRoundRect(1, 1, width - 3, height - 3, 6, 6);

        g.setColor(DefaultColor.of(255, 255, 255, 150));
        g.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);
      }
    }
  }

  private void paintSelectionStripe(Graphics2D g2, float stripeWidth, float stripeHeight) {

    Color stripeColor = UIManager.getColor("outlookBar.selectionStripe.color");
    Insets stripeMargin = UIManager.getInsets("outlookBar.selectionStripe.margin");
    int stripeArc = UIManager.getInt("outlookBar.selectionStripe.arc");

    g2.setPaint(stripeColor);
    // The margins shrink the stripe from all sides; for example width 4, height 30, left and right
    // 1, top and bottom 2 give a 2 by 26 rectangle at (1, 2).
    g2.fill(FlatUIUtils.createRoundRectanglePath(stripeMargin.left,
                                                 stripeMargin.top,
                                                 stripeWidth - stripeMargin.left - stripeMargin.right,
                                                 stripeHeight - stripeMargin.top - stripeMargin.bottom,
                                                 stripeArc,
                                                 stripeArc,
                                                 stripeArc,
                                                 stripeArc));
  }
}
