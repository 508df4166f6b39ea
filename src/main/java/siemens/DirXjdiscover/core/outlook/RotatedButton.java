/*
 * Draws a group button vertically. An offscreen toggle button carrying the node's display name
 * serves as a template; this button takes the template's preferred size with width and height
 * swapped. Each paint copies colors and the pressed state onto the template and paints it through
 * a graphics copy rotated 90 degrees counter-clockwise.
 */
package siemens.DirXjdiscover.core.outlook;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

import siemens.DirXjdiscover.api.nodes.Node;

public class RotatedButton extends GroupButton {
  private final XButton template;

  public RotatedButton(Node node) {
    super(node);
    this.template = new XButton(node.getDisplayName(), this.getFont());
    this.template.setBorder(BorderFactory.createEmptyBorder());
    // the rotated button takes the template's size with width and height swapped
    Dimension d = this.template.getPreferredSize();
    this.setPreferredSize(new Dimension(d.height, d.width));
  }

  @Override
  protected void paintComponent(Graphics g) {
    // A copy is used so the translate and rotate do not leak into the caller's graphics; it is
    // disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();
    Dimension d = this.getSize();
    // Swapped dimensions make the template fill this button once rotated.
    this.template.setSize(d.height, d.width);
    this.template.setBackground(this.getBackground());
    this.template.setForeground(this.getForeground());
    // paint the template rotated by 90 degrees counter-clockwise
    g2.translate(0, this.getHeight());
    g2.rotate(-Math.PI / 2);
    // The template shows as selected while this button is being pressed.
    this.template.setSelected(this.getModel().isPressed());
    this.template.paintComponent(g2);
    g2.dispose();
  }


  private static class XButton extends JToggleButton {
    private XButton(String text, Font font) {
      super(text);
      this.setFont(font);
      this.setMargin(new Insets(3, 12, 3, 12));
      // Preferred size is fixed to the minimum size computed with the margins above.
      this.setPreferredSize(new Dimension(this.getMinimumSize().width, this.getMinimumSize().height));
    }

    @Override
    public void paintComponent(Graphics g) {
      // Made public so the enclosing button can call it on the template instance.
      super.paintComponent(g);
    }
  }
}
