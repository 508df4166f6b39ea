package siemens.DirXjdiscover.api.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.HexFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Modal dialog that shows the properties of an X.509 certificate in a read-only form: subject, issuer,
 * serial number, validity and the SHA-1 and SHA-256 fingerprints. OK closes it.
 */
public class X509CertPropertiesDialog extends JBaseDialog {

    /** Bundle key suffixes of the rows, in the order of the form. */
    private static final String[] ROWS = {
        "subject", "issuer", "serialNumber", "validFrom", "validUntil", "sha1", "sha256" //NOI18N
    };

    private JTextField[] fields;

    private X509CertPropertiesDialog(Frame owner) {
        super(owner, true);
    }

    private X509CertPropertiesDialog(Dialog owner) {
        super(owner, true);
    }

    /**
     * Creates the dialog, owned by the frame or dialog that holds {@code parent}.
     *
     * @param parent a component of the owner window, the window itself, or null
     */
    public static X509CertPropertiesDialog newDialog(Component parent) {
        if (parent != null && !(parent instanceof Window)) {
            parent = SwingUtilities.windowForComponent(parent);
        }
        if (parent instanceof Dialog dialog) {
            return new X509CertPropertiesDialog(dialog);
        }
        return new X509CertPropertiesDialog((Frame) parent);
    }

    /**
     * Shows the properties of the given certificate.
     */
    public void setX509Certificate(X509Certificate cert) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String[] values = {
            cert.getSubjectX500Principal().getName(),
            cert.getIssuerX500Principal().getName(),
            cert.getSerialNumber().toString(16).toUpperCase(),
            dateFormat.format(cert.getNotBefore()),
            dateFormat.format(cert.getNotAfter()),
            fingerprint(cert, "SHA-1"), //NOI18N
            fingerprint(cert, "SHA-256") //NOI18N
        };
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
            fields[i].setCaretPosition(0);
        }
    }

    @Override
    protected void initComponents() {
        ResourceBundle bundle = BundleUtil.getBundle(X509CertPropertiesDialog.class);
        setTitle(bundle.getString("X509CertPropertiesDialog.title")); //NOI18N

        fields = new JTextField[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            JLabel label = new JLabel(bundle.getString("X509CertPropertiesDialog." + ROWS[i])); //NOI18N
            fields[i] = new JTextField(40);
            fields[i].setEditable(false);
            label.setLabelFor(fields[i]);
            contentPanel.add(label, newLabelConstraints(0, i));
            contentPanel.add(fields[i], newFieldConstraints(1, i));
        }

        // a properties dialog: keep only the OK button
        buttonPanel.removeAll();
        buttonPanel.add(okButton);
    }

    private static String fingerprint(X509Certificate cert, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(cert.getEncoded());
            return HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest); //NOI18N
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
