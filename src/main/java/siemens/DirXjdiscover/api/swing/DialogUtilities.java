package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Helpers for laying out dialogs.
 */
public final class DialogUtilities {

    private DialogUtilities() {
    }

    /**
     * Adds a filler below the last row of a container with a GridBagLayout, so that the rows stay at the top.
     *
     * @param container the container
     * @param filler the filler; null for an empty transparent panel
     */
    public static void addGridBagLayoutFiller(Container container, Component filler) {
        GridBagLayout layout = (GridBagLayout) container.getLayout();
        int row = 0;
        for (Component c : container.getComponents()) {
            GridBagConstraints gbc = layout.getConstraints(c);
            if (gbc.gridy >= 0) {
                row = Math.max(row, gbc.gridy + Math.max(1, gbc.gridheight));
            }
        }
        if (filler == null) {
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            filler = panel;
        }
        container.add(filler, new GridBagConstraints(0, row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
