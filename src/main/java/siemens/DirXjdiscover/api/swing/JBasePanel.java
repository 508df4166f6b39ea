package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The standard application panel: a JPanel with the {@code BasePanel.background} colour of the theme, if it has one.
 */
public class JBasePanel extends JPanel {

    /**
     * Creates a panel with a flow layout.
     */
    public JBasePanel() {
        initBackground();
    }

    /**
     * Creates a panel with the given layout.
     *
     * @param layout the layout manager
     */
    public JBasePanel(LayoutManager layout) {
        super(layout);
        initBackground();
    }

    private void initBackground() {
        Color background = UIManager.getColor("BasePanel.background"); //NOI18N
        if (background != null) {
            setBackground(background);
        }
    }
}
