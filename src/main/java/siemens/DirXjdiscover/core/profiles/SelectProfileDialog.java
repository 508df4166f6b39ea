/*
 * Modal dialog that lets the user pick one of the profile manager's profiles from a combo box,
 * with the currently active profile preselected. The JDialog constructor calls dialogInit, which
 * builds the layout through initComponents, fills the combo from ProfileManager, and wires Enter
 * to OK and Escape to cancel. Every way of closing goes through doClose, which records a status
 * and disposes the window. Callers then read getReturnStatus and, on RET_OK, getActiveProfileName;
 * RET_OK is reported only when the chosen name differs from the one active when the dialog opened.
 */
package siemens.DirXjdiscover.core.profiles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.swing.JButtonPanel;

public class SelectProfileDialog extends JDialog {

    /**
     * Status codes stored by doClose. RET_CANCEL is also reported when OK is pressed without a
     * different profile having been chosen.
     */
    public final static int RET_CANCEL = 0x00;
    public final static int RET_OK = 0x01;

    private ErrorHandlerPanel mainPanel;
    private JBasePanel jBasePanel1;
    private JLabel profileLabel;
    private JComboBox profileComboBox;
    private JButtonPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * A component that is not a window is replaced by its enclosing window. A Dialog owner then
     * uses the Dialog constructor, a Frame uses the Frame constructor, and anything else (no
     * window found, or another Window type) gives an ownerless dialog. Both constructors make the
     * dialog modal.
     */
    public static SelectProfileDialog newDialog(Component owner) {
        SelectProfileDialog dlg = null;
        if (owner != null && !(owner instanceof Window)) {
            owner = SwingUtilities.windowForComponent(owner);
        }
        if (owner instanceof Dialog) {
            dlg = new SelectProfileDialog((Dialog) owner);
        } else {
            dlg = new SelectProfileDialog(owner instanceof Frame ? (Frame) owner : null);
        }
        return dlg;
    }

    /**
     * Creates new form SelectProfileDialog
     *
     * @param owner
     */
    public SelectProfileDialog(Frame owner) {
        super(owner, true);
    }

    /**
     * Creates new form SelectProfileDialog
     *
     * @param owner
     */
    public SelectProfileDialog(Dialog owner) {
        super(owner, true);
    }

    /**
     * Dialog initialization
     */
    @Override
    protected void dialogInit() {

        // The superclass step must run first, because it creates the root pane and content pane
        // that initComponents and the key binding below use.
        super.dialogInit();
        initComponents();
        ProfileManager profileManager = TopManager.getDefault().getProfileManager();
        String[] profiles = profileManager.getAllProfiles();
        for (int i = 0; i < profiles.length; i++) {
            profileComboBox.addItem(profiles[i]);
        }
        Profile activeProfile = profileManager.getActiveProfile();
        // Stored so that okButtonActionPerformed can tell whether the user actually switched to a
        // different profile.
        oldActiveProfile = activeProfile.getFileName();
        profileComboBox.setSelectedItem(oldActiveProfile);

        // The dialog is packed first so its final size is known. Centring it on the owner then
        // replaces the screen-centred location set in initComponents; with a null owner it is
        // centred on the screen.
        pack();
        setLocationRelativeTo(getOwner());

        // register the components in the error manager for disabling, if an error is reported
        ErrorManager errorManager = mainPanel.getErrorManager ();
        errorManager.registerComponentForDisabling(okButton);

        // the OK button is the default button on the dialog
        getRootPane ().setDefaultButton (okButton);

        // close the dialog, if the ESC key is pressed
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        ActionListener escapeActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Escape behaves like Cancel and the title-bar close button: the status becomes
                // RET_CANCEL.
                doClose(RET_CANCEL);
            }
        };
        ((JComponent) getContentPane()).registerKeyboardAction(
                    escapeActionListener,
                    escape,
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );
    }

    /**
     * Return the active profile name
     *
     * @return The name of active profile
     */
    public String getActiveProfileName() {
        // Only the OK button sets this value, so it is null after Cancel, Escape or closing the
        // window. Read it only when getReturnStatus is RET_OK.
        return activeProfile;
    }

    /**
     * Returns the mode in which the dialog was closed.
     *
     * @return Either {@link #RET_OK} or {@link #RET_CANCEL}.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    // -------------------------------------------------------------------------
    //  private methods
    // -------------------------------------------------------------------------

    /**
     * Initializes the components of the form.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.core.profiles.Bundle");
        mainPanel = new ErrorHandlerPanel();
        jBasePanel1 = new JBasePanel();
        profileLabel = new JLabel();
        profileComboBox = new JComboBox();
        buttonPanel = new JButtonPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // This routes the title-bar close button through doClose, so that closing the window also
        // reports RET_CANCEL and disposes the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog(e);
            }
        });

        getContentPane().setLayout(new BorderLayout());

        mainPanel.setBorder(new CompoundBorder(new EmptyBorder(12, 12, 12, 12), new BevelBorder(BevelBorder.RAISED)));
        mainPanel.setLayout(new BorderLayout());

        jBasePanel1.setBorder(new EmptyBorder(9, 9, 9, 9));
        jBasePanel1.setLayout(new GridBagLayout());

        profileLabel.setText(bundle.getString("SelectProfileDialog.profileLabel.text"));
        // The label sits in column 0 and the combo in column 1 of a single grid row, both at
        // preferred size with 3-pixel insets. Because both weights are zero, the pair stays
        // grouped in the centre when the dialog grows.
        jBasePanel1.add(profileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        jBasePanel1.add(profileComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        mainPanel.add(jBasePanel1, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed(e);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed(e);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // center the dialog on the screen
        setLocationRelativeTo(null);
    }

    /**
     * Take over the profile selected in the combo and close the dialog
     *
     * @param evt
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // The comparison ignores case. With "default.xml" active, picking "Default.XML" still
        // yields RET_CANCEL, so the caller switches profiles only on a real change.
        activeProfile = (String) profileComboBox.getSelectedItem();
        if (activeProfile.equalsIgnoreCase(oldActiveProfile)) {
            doClose(RET_CANCEL);
        } else {
            doClose(RET_OK);
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        // The status is stored before the dialog is hidden, because hiding a modal dialog lets the
        // caller's blocked setVisible call return, and the caller may then read getReturnStatus at
        // once.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    // -------------------------------------------------------------------------
    //  private attributes
    // -------------------------------------------------------------------------

    /**
     * Resource bundle
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/core/profiles/Bundle");

    /**
     * The return status of the dialog
     */
    private int returnStatus = RET_CANCEL;
    /**
     * dialogInit runs inside the JDialog super constructor, before this class's field initializers
     * execute. These fields, like the component fields, therefore must stay without initializers,
     * since an explicit "= null" would erase the values dialogInit stored. returnStatus is
     * re-initialised to RET_CANCEL after dialogInit, which matches its starting meaning.
     */
    private String oldActiveProfile;
    private String activeProfile;
}
