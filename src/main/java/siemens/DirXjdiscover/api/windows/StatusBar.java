package siemens.DirXjdiscover.api.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The status bar of the legacy layout: the program's status text on the left; the panels' status label and the
 * added parts on the right. Its {@link FlatStatusBar} shows the same in the title bar of the flat layout.
 */
public class StatusBar extends JPanel {

    private static final int STATUS_LABEL_POSITION = 0;

    private final JLabel textLabel = new JLabel(" "); //NOI18N
    private final JLabel statusLabel = new JLabel();
    private final JPanel parts = new JPanel(new GridBagLayout());
    private final List<Integer> partPositions = new ArrayList<>();
    private final FlatStatusBar flatStatusBar = new FlatStatusBar();

    /**
     * Creates the status bar; it follows the panels' status label ({@code TopComponent.setStatusText}).
     */
    public StatusBar() {
        super(new BorderLayout());
        textLabel.setBorder(new EmptyBorder(2, 4, 2, 4));
        parts.setOpaque(false);
        insertPart(parts, partPositions, statusLabel, STATUS_LABEL_POSITION);
        add(textLabel, BorderLayout.CENTER);
        add(parts, BorderLayout.EAST);
        showStatusLabel((String) TopComponent.getStatusLabelState());
        TopComponent.addStatusLabelListener(e -> showStatusLabel((String) e.getNewValue()));
    }

    private void showStatusLabel(String text) {
        statusLabel.setText(text);
        flatStatusBar.statusLabel.setText(text);
    }

    /**
     * Shows the program's status text.
     *
     * @param text the text, or null
     */
    public void setText(String text) {
        textLabel.setText(text == null || text.isEmpty() ? " " : text); //NOI18N
        flatStatusBar.textLabel.setText(text);
    }

    /**
     * Returns the flat layout's status bar bound to this one.
     *
     * @return the flat status bar
     */
    public FlatStatusBar getFlatStatusBar() {
        return flatStatusBar;
    }

    /**
     * Adds a part (e.g. the memory monitor) to the status bar that is displayed: the flat one once it is placed,
     * else this one.
     *
     * @param part     the component
     * @param position the order from left to right (the status label has 0)
     */
    public void addPart(Component part, int position) {
        if (flatStatusBar.getParent() != null) {
            insertPart(flatStatusBar, flatStatusBar.partPositions, part, position);
        } else {
            insertPart(parts, partPositions, part, position);
        }
    }

    private static void insertPart(Container row, List<Integer> positions, Component part, int position) {
        var index = 0;
        while (index < positions.size() && positions.get(index) <= position) {
            index++;
        }
        positions.add(index, position);
        var constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 4, 0, 4);
        row.add(part, constraints, index);
        row.revalidate();
        row.repaint();
    }

    /**
     * The status bar of the flat layout, shown in the title bar: status text, status label and parts in a row.
     */
    public static class FlatStatusBar extends JPanel {

        private final JLabel textLabel = new JLabel();
        private final JLabel statusLabel = new JLabel();
        private final List<Integer> partPositions = new ArrayList<>();

        FlatStatusBar() {
            super(new GridBagLayout());
            insertPart(this, partPositions, textLabel, Integer.MIN_VALUE);
            insertPart(this, partPositions, statusLabel, STATUS_LABEL_POSITION);
        }

        /**
         * Sets the colour of the texts.
         *
         * @param color the colour
         */
        public void setLabelColor(Color color) {
            textLabel.setForeground(color);
            statusLabel.setForeground(color);
        }

        /**
         * Sets the font of the texts.
         *
         * @param font the font
         */
        public void setLabelFont(Font font) {
            textLabel.setFont(font);
            statusLabel.setFont(font);
        }
    }
}
