/*
 * Lays out a flat-theme title bar, using the inherited panel, titleLabel and subtitleLabel. The
 * title sits in the center with 20-pixel side padding. An east-side status panel holds a menu
 * panel at its far east, and colours come from the viewBar look-and-feel keys. initComponents must
 * run before setBurgerMenu or setStatusPanel, because those methods add into panels it creates.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import siemens.DirXjdiscover.api.swing.JGradientPanel;
import siemens.DirXjdiscover.api.windows.StatusBar;

public class FlatTitlePanel extends TitlePanel {
    private JPanel flatStatusPanel;
    private JPanel flatMenuPanel;

    @Override
    protected void initComponents() {
        final Color background = UIManager.getColor("viewBar.background");
        panel.setBackground(background);
        panel.setForeground(UIManager.getColor("viewBar.foreground"));
        // Each gradient panel gets the same colour at both ends.
        final JPanel flatStuffPanel = new JGradientPanel(background, background);
        flatStatusPanel = new JGradientPanel(background, background);
        flatMenuPanel = new JGradientPanel(background, background);

        // A button added without constraints is centered by GridBagLayout's default anchor.
        flatMenuPanel.setLayout(new GridBagLayout());
        flatMenuPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

        flatStuffPanel.setLayout(new BorderLayout());
        flatStuffPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

        flatStuffPanel.add(titleLabel, BorderLayout.CENTER);

        flatStatusPanel.setLayout(new BorderLayout());
        flatStatusPanel.add(flatMenuPanel, BorderLayout.EAST);

        panel.add(flatStuffPanel, BorderLayout.CENTER);
        panel.add(flatStatusPanel, BorderLayout.EAST);

        // Height from the look and feel and a 1 pixel line below
        panel.setPreferredSize(new Dimension(1, UIManager.getInt("viewBar.size")));
        // Uses the same controlShadow colour as the dividers in BorderPanel.
        panel.setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")));
    }

    /**
     * Each call adds one more button without removing earlier ones; the button takes the bar's
     * background, and the 2-pixel empty border replaces its look-and-feel border.
     */
    public void setBurgerMenu(JButton button) {
        flatMenuPanel.add(button);
        button.setBackground(panel.getBackground());
        button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * The status bar fills the center of flatStatusPanel, left of the menu, and takes the
     * subtitle's font and the bar's colours.
     */
    public void setStatusPanel(StatusBar.FlatStatusBar statusPanel) {
        flatStatusPanel.add(statusPanel, BorderLayout.CENTER);
        statusPanel.setBackground(panel.getBackground());
        statusPanel.setLabelColor(panel.getForeground());
        statusPanel.setLabelFont(subtitleLabel.getFont());
    }
}
