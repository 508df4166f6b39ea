/*
 * Builds a header bar: a gradient panel with a title label in the centre and a subtitle label,
 * which can carry an icon, on the right, all styled from the look-and-feel "viewBar" keys. Callers
 * fill it either through the text and icon setters or in one step from a View with updateFromView.
 * setTitleBackground recolours the gradient and picks a readable text colour from the new
 * background. The nested Preview wraps a TitlePanel showing the currently active view so a colour
 * choice can be seen before it is applied.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.BeanInfo;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.HSLColor;
import siemens.DirXjdiscover.api.swing.JGradientPanel;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.TopComponent;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Panel with title (icon + text).
 *
 */
public class TitlePanel extends TopComponent {

    /**
     * Gradient panel holding both labels; it is the only child added to the content pane, so its
     * background is what the user sees as the title bar.
     */
    protected final JGradientPanel panel;
    protected final JLabel titleLabel;
    protected final JLabel subtitleLabel;

    public TitlePanel() {
        panel = new JGradientPanel(new BorderLayout(),
                UIManager.getColor("viewBar.background"),
                UIManager.getColor("viewBar.gradientBackground"));
        panel.setDirection(1);
        panel.setPaintTopBorder(true);

        titleLabel = new JLabel();
        titleLabel.setForeground(UIManager.getColor("viewBar.foreground"));
        titleLabel.setFont(UIManager.getFont("viewBar.font"));

        subtitleLabel = new JLabel();
        subtitleLabel.setForeground(UIManager.getColor("viewBar.foreground"));
        subtitleLabel.setFont(UIManager.getFont("Menu.font"));

        // Runs after the panel and both labels exist but before any subclass constructor body, so
        // an override may use these three fields and nothing a subclass sets itself.
        initComponents();
        getContentPane().add(panel);
    }

    /**
     * Default layout with 4 px vertical and 8 px horizontal padding; subclasses can override this
     * to arrange the same labels differently.
     */
    protected void initComponents() {
        panel.setBorder(new EmptyBorder(4, 8, 4, 8));
        panel.add(titleLabel, BorderLayout.CENTER);
        panel.add(subtitleLabel, BorderLayout.EAST);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    protected void setDisabledForEditing(boolean disabled) {
        // Outside the flat theme the call is ignored, so the title bar never changes its look for
        // editing there.
        if (Theme.isFlat()) {
            super.setDisabledForEditing(disabled);
        }
    }

    public String getSubtitle() {
        return subtitleLabel.getText();
    }

    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle);
    }

    public Icon getSubtitleIcon() {
        return subtitleLabel.getIcon();
    }

    public void setSubtitleIcon(Icon subtitleIcon) {
        subtitleLabel.setIcon(subtitleIcon);
    }

    public void setTitleBackground(Color titleBackground) {
        // Passing null restores the look-and-feel colours, so a caller can undo a custom colour
        // without knowing the defaults.
        panel.setBackground(titleBackground != null
                ? titleBackground
                : UIManager.getColor("viewBar.background"));
        // The second gradient colour is derived from the given one by shifting its HSL shade by
        // 20, so a single colour yields a two-tone gradient.
        panel.setBackground2(titleBackground != null
                ? new HSLColor(titleBackground).adjustShade(20f)
                : UIManager.getColor("viewBar.gradientBackground"));

        Color foreground = UIManager.getColor("viewBar.foreground");
        // With a custom background, SwingUtil chooses between the theme foreground and that colour
        // darkened twice; with null the theme foreground is used unchanged.
        Color titleForeground = titleBackground != null ? SwingUtil.optimalForeground(titleBackground, foreground, foreground.darker().darker()) : foreground;
        titleLabel.setForeground(titleForeground);
        subtitleLabel.setForeground(titleForeground);
    }

    public void updateFromView(View activeView) {
        // A null view yields a title of a single space and clears the subtitle text and icon; a
        // non-null view must have a parent, whose name and 16x16 colour icon fill the subtitle.
        setTitle(activeView != null ? activeView.getDisplayName() : " ");
        setSubtitle(activeView != null ? activeView.getParent().getDisplayName() : null);
        setSubtitleIcon(activeView != null ? activeView.getParent().getIcon(BeanInfo.ICON_COLOR_16x16) : null);
    }

    /**
     * Preview of title property.
     */
    public static class Preview extends JComponent {

        private final TitlePanel titlePanel;

        /**
         * Reads the active view of the active profile once, at construction; later view changes
         * are not reflected.
         */
        public Preview() {
            setLayout(new BorderLayout());

            titlePanel = new TitlePanel();
            add(titlePanel);

            /*
             * Get the active view
             */
            Views views = TopManager.getDefault().getProfileManager().getActiveProfile().getViews();
            titlePanel.updateFromView(views.getActiveView());
        }

        /**
         * Sets the label text colour directly, overriding the colour setTitleBackground picked.
         */
        public void setForeground2(Color fg) {
            titlePanel.titleLabel.setForeground(fg);
            titlePanel.subtitleLabel.setForeground(fg);
        }

        public Dimension getPreferredSize() {
            Dimension preferredSize = super.getPreferredSize();
            // Width is at least 500 px; e.g. a natural 320x24 becomes 500x24, while 640x24 is
            // kept.
            return new Dimension(Math.max(500, preferredSize.width), preferredSize.height);
        }

        /**
         * The preview's foreground is treated as the title background, so setting it recolours the
         * gradient and recomputes the label colours.
         */
        public void setForeground(Color previewColor) {
            super.setForeground(previewColor);
            titlePanel.setTitleBackground(previewColor);
        }
    }
}
