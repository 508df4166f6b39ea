package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Base of the application's dialogs: a content panel (GridBagLayout) above a button panel with OK and Cancel.
 * <p>
 * The panels and buttons are created in {@link #dialogInit()}; subclasses fill them in {@link #initComponents()},
 * which the constructor calls once. OK calls {@link #okButtonActionPerformed}, which closes the dialog with the
 * return status 1; Cancel, Escape and closing the window close it with 0. When shown, the dialog is packed,
 * centred on its owner and focuses its default component.
 */
public abstract class JBaseDialog extends JDialog {

    /** The insets between the components of a dialog. */
    public static final Insets DEFAULT_INSETS = new Insets(3, 3, 3, 3);

    private static final String BOUNDS_KEY = "Bounds"; //NOI18N

    // the fields below are set in dialogInit(), which the JDialog constructor calls: they must have no initialisers

    /** The panel for the dialog's content; it has a GridBagLayout. */
    protected JPanel contentPanel;
    /** The panel with the buttons. */
    protected JPanel buttonPanel;
    /** The OK button, the default button. */
    protected JButton okButton;
    /** The Cancel button. */
    protected JButton cancelButton;

    private int returnStatus;
    private boolean sizePersistence;
    private boolean positioned;

    /**
     * Creates a non-modal dialog.
     *
     * @param owner the owner; may be null
     */
    public JBaseDialog(Frame owner) {
        this(owner, false);
    }

    /**
     * Creates a non-modal dialog.
     *
     * @param owner the owner; may be null
     */
    public JBaseDialog(Dialog owner) {
        this(owner, false);
    }

    /**
     * Creates a dialog.
     *
     * @param owner the owner; may be null
     * @param modal true for a modal dialog
     */
    public JBaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initComponents();
    }

    /**
     * Creates a dialog.
     *
     * @param owner the owner; may be null
     * @param modal true for a modal dialog
     */
    public JBaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        initComponents();
    }

    /**
     * Returns constraints for a label in a GridBagLayout: anchored west, with the default insets.
     *
     * @param gridx the column
     * @param gridy the row
     * @return new constraints
     */
    public static GridBagConstraints newLabelConstraints(int gridx, int gridy) {
        return new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, DEFAULT_INSETS, 0, 0);
    }

    /**
     * Returns constraints for an input field in a GridBagLayout: filling the width, with the default insets.
     *
     * @param gridx the column
     * @param gridy the row
     * @return new constraints
     */
    public static GridBagConstraints newFieldConstraints(int gridx, int gridy) {
        return new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, DEFAULT_INSETS, 0, 0);
    }

    /**
     * Creates the panels and buttons; subclasses that override it must call it first.
     */
    @Override
    protected void dialogInit() {
        super.dialogInit();
        ResourceBundle bundle = BundleUtil.getBundle(JBaseDialog.class);
        contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(new EmptyBorder(9, 9, 3, 9));
        buttonPanel = new JPanel(new ButtonAreaLayout());
        buttonPanel.setBorder(new EmptyBorder(6, 12, 12, 12));
        okButton = new JButton(bundle.getString("JBaseDialog.okButton.text")); //NOI18N
        okButton.addActionListener(this::okButtonActionPerformed);
        cancelButton = new JButton(bundle.getString("JBaseDialog.cancelButton.text")); //NOI18N
        cancelButton.addActionListener(e -> doClose(0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(e -> doClose(0), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doClose(0);
            }
        });
    }

    /**
     * Creates the dialog's components; called once by the constructor, after {@link #dialogInit()}.
     */
    protected abstract void initComponents();

    /**
     * Called by the OK button; closes the dialog with the return status 1.
     *
     * @param e the event
     */
    protected void okButtonActionPerformed(ActionEvent e) {
        doClose(1);
    }

    /**
     * Closes the dialog.
     *
     * @param retStatus the return status: 1 for OK, 0 for Cancel
     */
    protected void doClose(int retStatus) {
        returnStatus = retStatus;
        if (sizePersistence) {
            getSizeSettings().setRectangle(BOUNDS_KEY, getBounds());
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns how the dialog was closed.
     *
     * @return 1 for OK, 0 for Cancel
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Sets whether the dialog size is stored in the user settings and restored when shown.
     *
     * @param sizePersistence true to store the size
     */
    protected void setSizePersistence(boolean sizePersistence) {
        this.sizePersistence = sizePersistence;
    }

    /**
     * Sets the help context of the dialog: F1 shows its help.
     *
     * @param helpCtx the help context; may be null
     */
    protected void setHelpCtx(HelpCtx helpCtx) {
        JavaHelp.setHelpID(getRootPane(), helpCtx);
        if (helpCtx != null && helpCtx.getHelpID() != null) {
            TopManager.getDefault().getJavaHelp().enableHelpKey(getRootPane(), helpCtx);
        }
    }

    /**
     * Focuses the default component: the first focusable component of the dialog, else the OK button.
     */
    protected void focusDefaultComponent() {
        Component c = getFocusTraversalPolicy().getDefaultComponent(this);
        (c != null ? c : okButton).requestFocusInWindow();
    }

    /**
     * Shows the dialog; the first time it is packed (or given its stored size) and centred on its owner.
     * Blocks while a modal dialog is shown.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        if (!positioned) {
            pack();
            Rectangle bounds = sizePersistence ? getSizeSettings().getRectangle(BOUNDS_KEY) : null;
            if (bounds != null) {
                setSize(bounds.width, bounds.height);
            }
            setLocationRelativeTo(getOwner());
            positioned = true;
        }
        // dispose() drops the default button (JButton.removeNotify); a dialog may be shown again
        getRootPane().setDefaultButton(okButton);
        SwingUtilities.invokeLater(this::focusDefaultComponent);
        super.show();
    }

    private Settings getSizeSettings() {
        return SettingsManager.getUserSettings(getClass().getSimpleName(), false);
    }
}
