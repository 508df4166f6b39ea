/*
 * A check box shown as an on/off switch: SwitchIcon reads the button's selected and enabled state
 * on each paint, fills a rounded track in a look-and-feel colour, and places a white knob at the
 * right end when selected or the left end when not. All sizes pass through UIScale, so the switch
 * grows with the UI scale.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

import com.formdev.flatlaf.util.UIScale;

/**
 * A check box drawn as an on/off switch.
 */
public class SwitchWidget extends JCheckBox {

    /**
     * Creates the switch, off.
     */
    public SwitchWidget() {
        setIcon(new SwitchIcon());
    }

    /** Paints the switch: a rounded track, accent-coloured when on, with a round knob. */
    private static final class SwitchIcon implements Icon {

        private static final int WIDTH = 28;
        private static final int HEIGHT = 16;

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            AbstractButton button = (AbstractButton) c;
            boolean on = button.isSelected();
            // A copy keeps the antialiasing hint off the caller's Graphics; it is disposed at the
            // end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getIconWidth();
            int h = getIconHeight();
            Color track = on ? color("Component.accentColor", Color.BLUE) : color("Component.borderColor", Color.GRAY); //NOI18N
            g2.setColor(button.isEnabled() ? track : color("Component.disabledBorderColor", Color.LIGHT_GRAY)); //NOI18N
            // An arc equal to the height makes both ends semicircles.
            g2.fillRoundRect(x, y, w, h, h, h);
            int gap = UIScale.scale(2);
            // At scale 1: h is 16 and gap 2, so the knob is 12.
            int knob = h - 2 * gap;
            g2.setColor(Color.WHITE);
            // At scale 1, the knob starts at x + 28 - 2 - 12, that is x + 14, when on, and at x +
            // 2 when off.
            g2.fillOval(on ? x + w - gap - knob : x + gap, y + gap, knob, knob);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return UIScale.scale(WIDTH);
        }

        @Override
        public int getIconHeight() {
            return UIScale.scale(HEIGHT);
        }

        private static Color color(String key, Color fallback) {
            Color color = UIManager.getColor(key);
            return color != null ? color : fallback;
        }
    }
}
