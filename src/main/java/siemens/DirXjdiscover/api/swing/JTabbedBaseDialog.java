package siemens.DirXjdiscover.api.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

/**
 * A {@link JBaseDialog} whose content is a tabbed pane.
 */
public abstract class JTabbedBaseDialog extends JBaseDialog {

    /** The tabbed pane that fills the content panel; created before {@link #initComponents()} runs. */
    protected JTabbedPane tabbedPane;

    /**
     * Creates the dialog.
     *
     * @param owner the owner; may be null
     * @param modal true for a modal dialog
     */
    public JTabbedBaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * Creates the dialog.
     *
     * @param owner the owner; may be null
     * @param modal true for a modal dialog
     */
    public JTabbedBaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * Creates the panels, the buttons and the tabbed pane.
     */
    @Override
    protected void dialogInit() {
        super.dialogInit();
        tabbedPane = new JTabbedPane();
        contentPanel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Creates a panel for a tab, with a GridBagLayout. An error inside it disables the OK button.
     *
     * @return the new panel; the caller adds it to {@link #tabbedPane}
     */
    protected ErrorHandlerPanel createTabPanel() {
        ErrorHandlerPanel panel = new ErrorHandlerPanel();
        panel.setLayout(new GridBagLayout());
        panel.getErrorManager().registerComponentForDisabling(okButton);
        return panel;
    }
}
