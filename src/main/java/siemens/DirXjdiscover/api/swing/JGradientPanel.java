package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel that paints a gradient from its background colour to a second colour, optionally with a line on top.
 */
public class JGradientPanel extends JPanel {

    private Color background2;
    private int direction;
    private boolean paintTopBorder;

    /**
     * Creates a panel with a flow layout.
     *
     * @param bg1 the start colour (the background)
     * @param bg2 the end colour
     */
    public JGradientPanel(Color bg1, Color bg2) {
        this(new FlowLayout(), bg1, bg2);
    }

    /**
     * Creates a panel with the given layout.
     *
     * @param layout the layout manager
     * @param bg1 the start colour (the background)
     * @param bg2 the end colour
     */
    public JGradientPanel(LayoutManager layout, Color bg1, Color bg2) {
        super(layout);
        if (bg1 != null) {
            setBackground(bg1);
        }
        background2 = bg2;
    }

    /**
     * Sets the direction of the gradient.
     *
     * @param direction 0 from left to right, 1 from top to bottom
     */
    public void setDirection(int direction) {
        this.direction = direction;
        repaint();
    }

    /**
     * Sets whether a line in the shadow colour is painted on top.
     *
     * @param paintTopBorder true to paint the line
     */
    public void setPaintTopBorder(boolean paintTopBorder) {
        this.paintTopBorder = paintTopBorder;
        repaint();
    }

    /**
     * Sets the end colour of the gradient.
     *
     * @param background2 the end colour; null paints the background only
     */
    public void setBackground2(Color background2) {
        this.background2 = background2;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color bg1 = getBackground();
        if (background2 == null || background2.equals(bg1) || !isOpaque()) {
            super.paintComponent(g);
        } else {
            Graphics2D g2 = (Graphics2D) g.create();
            int w = getWidth();
            int h = getHeight();
            g2.setPaint(direction == 1 ? new GradientPaint(0, 0, bg1, 0, h, background2)
                    : new GradientPaint(0, 0, bg1, w, 0, background2));
            g2.fillRect(0, 0, w, h);
            g2.dispose();
        }
        Color line = UIManager.getColor("controlShadow"); //NOI18N
        if (paintTopBorder && line != null) {
            g.setColor(line);
            g.drawLine(0, 0, getWidth() - 1, 0);
        }
    }
}
