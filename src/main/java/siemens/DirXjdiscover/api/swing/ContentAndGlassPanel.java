package siemens.DirXjdiscover.api.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel with a content pane and a glass layer above it. While mouse interception is enabled, the glass layer
 * swallows the mouse events over the content and runs a runnable when it is pressed.
 */
public class ContentAndGlassPanel extends JPanel {

    private final JPanel contentPane = new JPanel();
    private final JComponent glassPane = new JComponent() { };
    private Runnable onClick;

    /**
     * Creates the panel.
     */
    public ContentAndGlassPanel() {
        super(null);
        MouseAdapter interceptor = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (onClick != null) {
                    onClick.run();
                }
            }
        };
        glassPane.addMouseListener(interceptor);
        glassPane.addMouseMotionListener(interceptor);
        glassPane.setVisible(false);
        // the first child is the top-most one
        add(glassPane);
        add(contentPane);
    }

    /**
     * Returns the content pane, to which the content is added.
     *
     * @return the content pane
     */
    public Container getContentPane() {
        return contentPane;
    }

    /**
     * Lets the glass layer swallow the mouse events over the content.
     *
     * @param onClick run when the mouse is pressed over the content; may be null
     */
    public void enableMouseInterception(Runnable onClick) {
        this.onClick = onClick;
        glassPane.setVisible(true);
    }

    /**
     * Lets the mouse events reach the content again.
     */
    public void disableMouseInterception() {
        onClick = null;
        glassPane.setVisible(false);
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        glassPane.setBounds(insets.left, insets.top, width, height);
        contentPane.setBounds(insets.left, insets.top, width, height);
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return withInsets(contentPane.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            return super.getMinimumSize();
        }
        return withInsets(contentPane.getMinimumSize());
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    private Dimension withInsets(Dimension d) {
        Insets insets = getInsets();
        return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
    }
}
