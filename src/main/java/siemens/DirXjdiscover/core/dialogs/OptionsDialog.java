/*
 * Builds the modal, tabbed settings dialog out of OptionsPanel tabs and saves all of them when OK
 * is pressed. Each panel is wrapped in a tab panel from the base dialog, added to the tabbed pane
 * and kept in a list. OK walks that list in tab order and closes only if every save succeeds.
 */
package siemens.DirXjdiscover.core.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

import solutions.dirx.common.ui.themes.Theme;

public class OptionsDialog extends JTabbedBaseDialog {

    private ResourceBundle bundle;
    private ArrayList<OptionsPanel> panels;

    public OptionsDialog(Frame owner) {
        super(owner, true);
    }

    public OptionsDialog(Dialog owner) {
        super(owner, true);
    }

    /**
     * A non-window owner is replaced by its enclosing window. A Dialog owner uses the Dialog
     * constructor, and anything else, null included, goes through the Frame constructor.
     */
    public static OptionsDialog newDialog(Component owner) {
        if ((owner != null) && !(owner instanceof Window)) {
            owner = SwingUtilities.windowForComponent(owner);
        }
        if (owner instanceof Dialog dialog) {
            return new OptionsDialog(dialog);
        } else {
            return new OptionsDialog((Frame) owner);
        }
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(OptionsDialog.class);
    }

    @Override
    protected void okButtonActionPerformed(ActionEvent e) {
        // Saving stops at the first panel that returns false and the dialog stays open, but
        // earlier panels have already saved.
        for (OptionsPanel optionsPanel : panels) {
            if (!optionsPanel.saveState()) {
                return;
            }
        }
        super.okButtonActionPerformed(e);
    }

    protected void initComponents() {
        bundle = BundleUtil.getBundle(OptionsDialog.class);
        // The list must exist before any addOptionsPanel call, and the OK handler iterates it.
        panels = new ArrayList<>();

        setSizePersistence(true);
        setTitle(bundle.getString("OptionsDialog.title"));

        // General and Appearance tabs appear only under the flat theme; Security is added either
        // way, so it is last or alone.
        if (Theme.isFlat()) {
            addOptionsPanel(new GeneralPanel());
            addOptionsPanel(new AppearancePanel());
        }
        addOptionsPanel(new SecurityPanel());

        setHelpCtx(getHelpCtx());
    }

    private void addOptionsPanel(OptionsPanel optionsPanel) {
        ErrorHandlerPanel errorHandlerPanel = createTabPanel();
        // Grid cell 0,0 with weight 1.0 and BOTH fill stretches the panel over the whole tab.
        errorHandlerPanel.add(optionsPanel, new GridBagConstraints(
            0, 0,
            1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0),
            0, 0
        ));
        tabbedPane.addTab(optionsPanel.getTabName(), errorHandlerPanel);
        panels.add(optionsPanel);
    }
}
