/*
 * Base class for one settings tab. Subclasses build their widgets, load the stored values, name
 * the tab, and may veto closing by returning false from saveState. init builds the widgets before
 * it restores the values, so the values land in fields that already exist.
 */
package siemens.DirXjdiscover.core.dialogs;

import com.formdev.flatlaf.ui.FlatRoundBorder;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import solutions.dirx.common.ui.themes.Theme;

public abstract class OptionsPanel extends JPanel {

    protected void init() {
        initComponents();
        restoreState();
    }

    protected abstract String getTabName();

    protected abstract void initComponents();

    protected abstract void restoreState();

    public abstract boolean saveState();

    protected JPanel createPanel(String panelName) {
        JPanel panel = new JPanel(new GridBagLayout());
        // Under the flat theme the title sits on a rounded border; otherwise the default titled
        // border is used.
        Border border = Theme.isFlat() ? BorderFactory.createTitledBorder(new FlatRoundBorder(), panelName) : BorderFactory.createTitledBorder(panelName);
        panel.setBorder(border);
        return panel;
    }
}
