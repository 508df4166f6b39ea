/*
 * Builds the security tab of an options dialog. It lets the user choose a trusted certificate
 * keystore (a cacerts file under the application home, the Java runtime's store, or a custom
 * file), browse and edit its certificates, change its password, and pick a PKCS#11 library.
 * restoreState reads the stored choice and calls buttonSelectionChanged, which resolves the
 * keystore path into the read-only text field and loads its entries through KeyStoreManager into
 * the sorted list model. Imports, deletions and password changes only touch the cached KeyStore
 * objects and mark the file as changed. saveState then writes the settings and system properties
 * and flushes the pending keystore files.
 */
package siemens.DirXjdiscover.core.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCertificate;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.views.NodeListCellRenderer;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.DefaultFileFilter;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.JxList;
import siemens.DirXjdiscover.api.swing.JxScrollPane;
import siemens.DirXjdiscover.api.swing.SortedListModel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.PKCS11Utils;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.core.App;

/**
 * Panel for the security settings options dialog.
 */
public class SecurityPanel extends OptionsPanel {

    /**
     * Renders the certificates of the keystore in the list.
     */
    private static class CertificateListRenderer extends NodeListCellRenderer {

        /**
         * Opaque is required so the background colors chosen in getListCellRendererComponent are
         * actually painted behind the text.
         */
        CertificateListRenderer() {
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // An index of -1 falls back to the list's selected index. If nothing is selected
            // either, the cell only gets a placeholder text and keeps the icon and colors from its
            // previous use.
            if (index == -1) {
                index = list.getSelectedIndex();
                if (index == -1) {
                    setText("<error>");
                    return this;
                }
            }
            // The renderer component is reused for every cell, so a value that is not a CertItem
            // is returned with whatever text, icon and colors the previous call left on it.
            if (value instanceof CertItem) {
                CertItem certItem = (CertItem) value;
                Icon icon = certItem.getIcon();
                // The icon passes through the inherited getSelectionIcon with the selection state
                // before it is set, so selected and unselected rows can differ in icon as well as
                // in colors.
                icon = getSelectionIcon(isSelected, icon);
                setIcon(icon);
                // Selected rows use getSelectedText, whose HTML is all white to stay readable on
                // the selection background. Unselected rows use toString, which is black and blue.
                // Both color pairs come from look-and-feel keys.
                if (isSelected) {
                    setText(certItem.getSelectedText());
                    setBackground(UIManager.getColor("List.selectionBackground"));
                    setForeground(UIManager.getColor("List.selectionForeground"));
                } else {
                    setText(certItem.toString());
                    setBackground(UIManager.getColor("background"));
                    setForeground(UIManager.getColor("foreground"));
                }
            }
            return this;
        }
    }

    /**
     * Input field that support file name checks.
     */
    private static class MyTextField extends JnbTextField {

        /**
         * A path that counts as valid even when no such file exists on disk. restoreState sets it
         * to the default PKCS#11 library path.
         */
        private String defaultFileName;
        /**
         * Recomputed by textChanged. Until textChanged first runs it is false, so handleFileState
         * shows the file-not-found colors.
         */
        private boolean isExisting = false;

        String getDefaultFileName() {
            return defaultFileName;
        }

        void setDefaultFileName(String defaultFileName) {
            this.defaultFileName = defaultFileName;
        }

        /**
         * Picks colors by priority: a missing file wins over any other error, then errors recorded
         * in the node-bound support, then the base class's normal colors. Each look-and-feel color
         * falls back to the support's default error color when the theme defines none.
         */
        private void handleFileState() {
            if (!isExisting) {
                setBackground(Objects.requireNonNullElse(UIManager.getColor("TextField.formatErrorBackground"),
                        NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND));
                setForeground(Objects.requireNonNullElse(UIManager.getColor("TextField.formatErrorForeground"),
                        NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND));
                setToolTipText(BundleUtil.getString(SecurityPanel.class,
                        "SecurityPanel.fileNotExist.toolTipText"));
            } else if (getNodeBoundBeanSupport() != null && getNodeBoundBeanSupport().hasErrors()) {
                setBackground(Objects.requireNonNullElse(UIManager.getColor("TextField.errorBackground"),
                        NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND));
                setForeground(Objects.requireNonNullElse(UIManager.getColor("TextField.errorForeground"),
                        NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND));
            } else {
                super.updateColors();
            }
        }

        /**
         * Every color refresh the base class triggers goes through the file-state check, so the
         * base class can never paint normal colors over a missing file.
         */
        @Override
        protected void updateColors() {
            handleFileState();
        }

        /**
         * A name is valid when it equals the default file name (even if that file is absent) or is
         * a non-empty path that exists. For example, empty text with no default gives false and
         * sets error slot 0. Slot 0 is separate from slot 2, which checkForKeyStore uses for
         * invalid keystore contents, so the two error states do not overwrite each other.
         */
        protected void textChanged() {
            String fileName = getText();
            isExisting = (defaultFileName != null && Utilities.safeEquals(fileName, defaultFileName))
                    || (fileName != null && !fileName.isEmpty() && new File(fileName).exists());
            getNodeBoundBeanSupport().setError(0, !isExisting);
            updateColors();
        }
    }

    /**
     * Comparator to sort the certificates by displayName.
     */
    private static class CertificateComparator extends DisplayNameComparator {

        /**
         * Certificates sort by alias. Other objects sort by their toString, and null yields a null
         * display name.
         */
        public String getDisplayName(Object obj) {
            if (obj instanceof CertItem) {
                return ((CertItem) obj).getAlias();
            }
            return obj != null ? obj.toString() : null;
        }
    }

    /**
     * JFileChooser filter so that only certificate files are listed.
     */
    private static class JCertificateFileFilter extends FileFilter {

        /**
         * Directories are always accepted so the user can still navigate. Files match
         * case-insensitively on .der, .cer or .crt, so "CA.CRT" is listed and "ca.pem" is not.
         */
        @Override
        public boolean accept(File f) {
            if (f == null) {
                return false;
            }
            if (f.isDirectory()) {
                return true;
            }
            String name = f.getName().toLowerCase();
            return name.endsWith(".der") || name.endsWith(".cer") || name.endsWith(".crt");
        }

        @Override
        public String getDescription() {
            // The description text comes from the resource bundle of the LDAP certificate bean,
            // not from this panel's bundle.
            return BundleUtil.getString(JnbLdapCertificate.class, "JnbLdapCertificate.chooser.FileFilter");
        }
    }

    /**
     * Simple dialog for changing the key store password.
     */
    private static class ChangePasswordDialog extends JBaseDialog {

        /**
         * Fields are created in initComponents. The old-password row can be hidden through
         * showOldPassword.
         */
        private JnbLabel oldPasswordLabel;
        private JnbPasswordField oldPasswordField;
        private JnbLabel newPasswordLabel1;
        private JnbPasswordField newPasswordField1;
        private JnbLabel newPasswordLabel2;
        private JnbPasswordField newPasswordField2;
        /**
         * Kept after initComponents because okButtonActionPerformed needs it later for the
         * mismatch message.
         */
        private transient ResourceBundle bundle;
        /**
         * Both password results stay null until OK is pressed with matching new passwords. Callers
         * read them only after getReturnStatus reports 1.
         */
        private String oldPassword = null;
        private String newPassword = null;

        public ChangePasswordDialog(java.awt.Frame parent) {
            super(parent, true);
        }

        public ChangePasswordDialog(java.awt.Dialog parent) {
            super(parent, true);
        }

        /**
         * A non-window component is replaced by the window that contains it. A Dialog owner uses
         * the Dialog constructor; anything else, including null, goes through the Frame
         * constructor.
         */
        public static ChangePasswordDialog newDialog(Component parent) {
            if (parent != null && !(parent instanceof Window)) {
                parent = SwingUtilities.windowForComponent(parent);
            }
            if (parent instanceof Dialog) {
                return new ChangePasswordDialog((Dialog) parent);
            }
            return new ChangePasswordDialog((Frame) parent);
        }

        public String getOldPassword() {
            return oldPassword;
        }

        public String getNewPassword() {
            return newPassword;
        }

        /**
         * This method controls the visibility of the old password.
         *
         * @param showOldPassword True=display old password otherwise hide it
         */
        public void showOldPassword(boolean showOldPassword) {
            // Clearing the mandatory flag along with the visibility keeps the hidden, empty field
            // from being required.
            oldPasswordLabel.setVisible(showOldPassword);
            oldPasswordField.setVisible(showOldPassword);
            oldPasswordField.setMandatory(showOldPassword);
        }

        /**
         * Initializes the form.
         */
        protected void initComponents() {
            // Lays out three label/field rows in a two-column grid. Only the field column has
            // weightx 1 and horizontal fill, so widening the dialog stretches the fields and not
            // the labels.
            java.awt.GridBagConstraints gridBagConstraints;
            oldPasswordLabel = new JnbLabel();
            oldPasswordField = new JnbPasswordField();
            newPasswordLabel1 = new JnbLabel();
            newPasswordField1 = new JnbPasswordField();
            newPasswordLabel2 = new JnbLabel();
            newPasswordField2 = new JnbPasswordField();

            // The bundle is loaded here rather than in the constructor and stored in a field,
            // because it is also needed later when OK is pressed.
            bundle = BundleUtil.getBundle(SecurityPanel.class);

            setTitle(bundle.getString("SecurityPanel.ChangePasswordDialog.Form.title")); // NOI18N

            oldPasswordLabel.setLabelFor(oldPasswordField);
            oldPasswordLabel.setTextWithMnemonic(bundle.getString("SecurityPanel.ChangePasswordDialog.oldPasswordLabel.text")); // NOI18N
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(oldPasswordLabel, gridBagConstraints);

            // Twenty columns set the preferred width of every password field. Mandatory marks the
            // field as required input.
            oldPasswordField.setColumns(20);
            oldPasswordField.setMandatory(true);
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(oldPasswordField, gridBagConstraints);

            newPasswordLabel1.setLabelFor(newPasswordField1);
            newPasswordLabel1.setTextWithMnemonic(bundle.getString("SecurityPanel.ChangePasswordDialog.newPasswordLabel1.text")); // NOI18N
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(newPasswordLabel1, gridBagConstraints);

            newPasswordField1.setColumns(20);
            newPasswordField1.setMandatory(true);
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(newPasswordField1, gridBagConstraints);

            newPasswordLabel2.setLabelFor(newPasswordField2);
            newPasswordLabel2.setTextWithMnemonic(bundle.getString("SecurityPanel.ChangePasswordDialog.newPasswordLabel2.text")); // NOI18N
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(newPasswordLabel2, gridBagConstraints);

            newPasswordField2.setColumns(20);
            newPasswordField2.setMandatory(true);
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = DEFAULT_INSETS;
            contentPanel.add(newPasswordField2, gridBagConstraints);
        }

        /**
         * The three fields are read as Strings. A mismatch between the two new passwords shows a
         * message, clears both new fields, moves focus back to the first one and resets both
         * results to null, leaving the dialog open. A match closes it with status 1.
         */
        protected void okButtonActionPerformed(ActionEvent evt) {
            oldPassword = new String(oldPasswordField.getPassword());
            newPassword = new String(newPasswordField1.getPassword());
            String confirmedNewPwd = new String(newPasswordField2.getPassword());
            // An exact, case-sensitive comparison, so "Secret" and "secret" count as a mismatch.
            // The old password is not checked here; KeyStoreManager validates it against the file.
            if (0 != newPassword.compareTo(confirmedNewPwd)) {
                JMessageBox.showInformationDialog(this, bundle.getString("SecurityPanel.ChangePasswordDialog.newPasswordError"));
                newPasswordField1.setText(null);
                newPasswordField2.setText(null);
                newPasswordField1.requestFocus();
                oldPassword = null;
                newPassword = null;
            } else {
                // Status 1 is the value setKeyStorePassword and createEmptyKeyStore treat as
                // confirmation. Any other status means the dialog was dismissed.
                doClose(1);
            }
        }
    }

    /**
     * File key store manager.
     */
    private class KeyStoreManager {

        /**
         * Every load, creation and password probe in this manager uses the JKS type, so keystores
         * of other formats fail to read.
         */
        private static final String KEY_STORE_TYPE = "jks";

        /**
         * One loaded KeyStore per file. Imports and deletions modify these cached objects, and
         * nothing is written to disk until saveChanges.
         */
        private final Map<Path, KeyStore> file2keystore = new HashMap<Path, KeyStore>();

        /**
         * The password known to open each file. It is filled by the password prompt, by
         * createEmptyKeyStore and setNewPassword, and by saveChanges when it promotes a pending
         * new password.
         */
        private final Map<Path, char[]> file2password = new HashMap<Path, char[]>();

        /**
         * A new password waiting to be applied. saveChanges uses it to write the file and then
         * moves it into file2password.
         */
        private final Map<Path, char[]> file2newPassword = new HashMap<Path, char[]>();

        /**
         * Files with unsaved modifications. A file leaves this set only after it has been written
         * successfully.
         */
        private final Set<Path> changed = new HashSet<Path>();

        /**
         * Owner of the error and password dialogs. Some error messages are shown on the enclosing
         * panel instead.
         */
        private final Component parent;

        public KeyStoreManager(Component parent) {
            this.parent = parent;
        }

        /**
         * Returns an array of all certificates from the given keystore file or null if an error occurs.
         */
        public CertItem[] getKeyStoreCerts(Path keyStoreFile) {
            // Uses the cached password (possibly null) and never prompts. A file that cannot be
            // loaded gives null, and the caller shows an empty list.
            KeyStore keystore = getKeyStore(keyStoreFile);
            if (null == keystore) {
                return null;
            }

            try {
                List<CertItem> certVector = new ArrayList<CertItem>(10);
                Enumeration<String> aliases = keystore.aliases();

                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    CertItem item = new CertItem(alias);
                    // Key entries are flagged as having a private key. getCertificate returns the
                    // entry's certificate in both branches. A certificate that is not X.509 fails
                    // the cast, and the catch below turns that into null for the whole listing.
                    if (keystore.isKeyEntry(alias)) {
                        X509Certificate userCert = (X509Certificate) keystore.getCertificate(alias);
                        item.addX509Cert(userCert);
                        item.setHasPrivateKey(true);
                    } else {
                        X509Certificate userCert = (X509Certificate) keystore.getCertificate(alias);
                        item.addX509Cert(userCert);
                    }
                    certVector.add(item);
                }
                return certVector.toArray(new CertItem[0]);
            } catch (Exception e) {
                JMessageBox.showInformationDialog(SecurityPanel.this,
                        "Error reading certificate from keystore "
                        + "\"" + keyStoreFile + "\"." + "\n\n"
                        + "Reason: " + e.getMessage());
                return null;
            }
        }

        /**
         * Writes the changes to all keystore files. Return true if successful.
         */
        public boolean saveChanges() {
            // For each changed file it makes sure a password is known (prompting if needed), then
            // writes the cached store with the pending new password or else the current one. A
            // failed file does not stop the loop. The result is false if any file failed, and
            // failed files stay in changed for the next save.
            Iterator<Path> iterator = changed.iterator();
            List<Path> saved = new ArrayList<Path>();
            boolean returnValue = true;

            while (iterator.hasNext()) {
                boolean successful = false;
                Path keyStoreFile = iterator.next();

                if (checkPassword(keyStoreFile)) {
                    // The cached KeyStore was loaded with the old password, but store() protects
                    // the written file with whichever password is passed in.
                    char[] password = file2newPassword.get(keyStoreFile);
                    if (null == password) {
                        password = getPassword(keyStoreFile);
                    }
                    KeyStore keyStore = getKeyStore(keyStoreFile);
                    if (keyStore != null) {
                        successful = writeKeyStore(password, keyStore, keyStoreFile);
                    }
                }

                if (successful) {
                    saved.add(keyStoreFile);
                    // The new password is promoted only after a successful write. A failed write
                    // keeps both the old password and the pending one, so a retry behaves the same
                    // way.
                    char[] newPassword = file2newPassword.remove(keyStoreFile);
                    if (null != newPassword) {
                        file2password.put(keyStoreFile, newPassword);
                    }
                } else {
                    returnValue = false;
                }
            }
            // remove saved key stores from changed
            saved.forEach(changed::remove);
            return returnValue;
        }

        /**
         * Adds a new certificate.
         *
         * @param certItem CertItem
         */
        public boolean addCert(Path keyStoreFile, CertItem certItem) {
            // A null item counts as nothing to do and reports success. checkPassword may prompt,
            // and cancelling that prompt returns false with the store untouched.
            if (certItem == null) {
                return true;
            }
            if (!checkPassword(keyStoreFile)) {
                return false;
            }
            KeyStore keystore = getKeyStore(keyStoreFile);
            if (null == keystore) {
                return false;
            }
            try {
                keystore.setCertificateEntry(certItem.getAlias(), certItem.getX509Cert());
                // Only the in-memory store changes here. Marking the file makes saveChanges write
                // it later.
                changed.add(keyStoreFile);
                return true;
            } catch (KeyStoreException e) {
                String format = BundleUtil.getString(
                        SecurityPanel.class,
                        "SecurityPanel.keystore.importError");
                String msg = MessageFormat.format(format, certItem.getAlias());
                JMessageBox.showErrorDialog(parent, msg);
                // After a failed add, it tries to delete the alias and ignores any error from that
                // cleanup.
                try {
                    keystore.deleteEntry(certItem.getAlias());
                } catch (Exception e1) {
                    /* ignore */
                }
                return false;
            }
        }

        /**
         * Removes a certificate.
         *
         * @param certItem CertItem
         */
        public boolean deleteCert(Path keyStoreFile, CertItem certItem) {
            // Same guards as addCert: a null item succeeds, and an unknown password triggers a
            // prompt whose cancellation returns false.
            if (certItem == null) {
                return true;
            }
            if (!checkPassword(keyStoreFile)) {
                return false;
            }
            KeyStore keystore = getKeyStore(keyStoreFile);
            if (null == keystore) {
                return false;
            }
            try {
                keystore.deleteEntry(certItem.getAlias());
                changed.add(keyStoreFile);
                return true;
            } catch (KeyStoreException e) {
                String format = BundleUtil.getString(
                        SecurityPanel.class,
                        "SecurityPanel.certificate.delete.error");
                String msg = MessageFormat.format(format, certItem.getAlias());
                JMessageBox.showErrorDialog(parent, msg);
                // If the deletion fails, the entry is put back as a trusted certificate from the
                // item. If even that fails, a second message tells the user the store could not be
                // restored.
                try {
                    keystore.setCertificateEntry(certItem.getAlias(), certItem.getX509Cert());
                } catch (Exception e1) {
                    JMessageBox.showInformationDialog(SecurityPanel.this,
                            "Unable to recover key store \""
                            + keyStoreFile + "\".\n\nReason: " + e1.getMessage());
                }
                return false;
            }
        }

        /**
         * Updates the password of the given key store file and re-reads it. Returns true when successful.
         *
         * @param keyStoreFile The key store file.
         * @param oldPassword  The old pass.
         * @param newPassword  The new pass.
         */
        public boolean setNewPassword(Path keyStoreFile, char[] oldPassword, char[] newPassword) {

            // check if the old password is correct; the loaded key store keeps its pending changes
            if (checkKeyStorePassword(keyStoreFile, oldPassword)) {
                // store new password
                file2password.put(keyStoreFile, oldPassword);
                // The new password is only recorded here. For example, with a file protected by
                // "a" and a change to "b", file2password holds "a" and file2newPassword holds "b"
                // until saveChanges writes with "b" and promotes it.
                file2newPassword.put(keyStoreFile, newPassword);
                // Marking the file makes saveChanges rewrite it even when no certificate was
                // touched.
                changed.add(keyStoreFile);
                return true;
            }
            return false;
        }

        /**
         * Create empty key store.
         *
         * @param keyStoreFile The key store file.
         * @param password     The password.
         */
        public boolean createEmptyKeyStore(Path keyStoreFile, char[] password) {
            // load with a null stream initializes an empty store. The file is written immediately
            // (replacing any existing content), so the file is not added to changed. The store and
            // password are cached so the next getKeyStore does not reread the file.
            try {
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
                keyStore.load(null, password);
                try (OutputStream fos = Files.newOutputStream(keyStoreFile)) {
                    keyStore.store(fos, password);
                }
                file2keystore.put(keyStoreFile, keyStore);
                file2password.put(keyStoreFile, password);

                return true;
            } catch (Exception ex) {
                // Any failure in creation, loading or writing is reported and turns into false,
                // which keeps the custom keystore chooser open.
                JMessageBox.showInformationDialog(SecurityPanel.this,
                        "Error creating new keyStore " + "\"" + keyStoreFile + "\"." + "\n\n"
                        + "Reason: " + ex.getMessage());
            }

            return false;
        }

        /**
         * Returns null if an error occurs.
         *
         * @param keyStoreFile The key store file.
         */
        private KeyStore getKeyStore(Path keyStoreFile) {
            // Uses only the cached password and never prompts. A file whose password is still
            // unknown is read with null.
            char[] password = getPassword(keyStoreFile);
            return getKeyStore(keyStoreFile, password);
        }

        /**
         * Returns null if an error occurs.
         *
         * @param keyStoreFile The key store file.
         * @param password     The password.
         */
        private KeyStore getKeyStore(Path keyStoreFile, char[] password) {
            return getKeyStore(keyStoreFile, password, false);
        }

        /**
         * Returns null if an error occurs.
         *
         * @param keyStoreFile The key store file.
         * @param password     The password.
         * @param reload       Reload is needed.
         */
        private KeyStore getKeyStore(Path keyStoreFile, char[] password, boolean reload) {
            // The cached instance is returned unless it is missing or reload is requested. A
            // failed read removes the cache entry, so a later call tries the disk again.
            KeyStore keystore = file2keystore.get(keyStoreFile);
            if (null == keystore || reload) {
                keystore = readKeyStore(password, KEY_STORE_TYPE, keyStoreFile);
                if (null != keystore) {
                    file2keystore.put(keyStoreFile, keystore);
                } else {
                    file2keystore.remove(keyStoreFile);
                }
            }
            return keystore;
        }

        /**
         * @param keyStoreFile The key store file.
         */
        private char[] getPassword(Path keyStoreFile) {
            // Never prompts. It returns null when no password is cached for the file.
            return getPassword(keyStoreFile, false);
        }

        /**
         * @param keyStoreFile   The key store file.
         * @param askIfUnknown   Ask if unknown.
         */
        private char[] getPassword(Path keyStoreFile, boolean askIfUnknown) {
            // A cached password is returned directly. Otherwise the dialog loops: each OK takes
            // the entered password, switches the label to the re-prompt text, clears the input and
            // tests the password by reading the file from disk. The loop ends on a password that
            // opens the file, which is then cached, or on cancel, which returns null and caches
            // nothing.
            char[] password = file2password.get(keyStoreFile);

            if (null == password && askIfUnknown) {
                String message = BundleUtil.getString(
                        SecurityPanel.class,
                        "SecurityPanel.keystore.password.prompt");

                JPanel panel = new JPanel(new GridBagLayout());
                JxLabel label = new JxLabel();
                JPasswordField passwordInput = new JPasswordField();

                label.setLabelFor(passwordInput);
                label.setTextWithMnemonic(message);
                panel.add(label, JBaseDialog.newLabelConstraints(0, 0));
                panel.add(passwordInput, JBaseDialog.newFieldConstraints(0, 1));
                // The same panel is shown on every pass, so after a wrong attempt the next dialog
                // shows the re-prompt label and an empty field.
                do {
                    int option = JMessageBox.showOptionDialog(parent,
                            panel,
                            BundleUtil.getString(
                                    SecurityPanel.class,
                                    "SecurityPanel.keystore.password.header"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE);
                    if (option != JOptionPane.OK_OPTION) {
                        return null;
                    }
                    password = passwordInput.getPassword();
                    message = BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.keystore.password.reprompt");
                    label.setTextWithMnemonic(message);
                    passwordInput.setText(null);

                } while (!checkKeyStorePassword(keyStoreFile, password));
                file2password.put(keyStoreFile, password);
            }
            return password;
        }

        /**
         * Returns null if an error occurs.
         *
         * @param pass      not null
         * @param storeType The type of the key store.
         * @param keyFile   The key store file.
         */
        private KeyStore readKeyStore(char[] pass, String storeType, Path keyFile) {
            return readKeyStore(pass, storeType, keyFile, false);
        }

        /**
         * Returns null if an error occurs.
         *
         * @param pass         not null
         * @param storeType    The type of the key store.
         * @param keyFile      The key store file.
         * @param suppressLog  Should error log suppressed.
         */
        private KeyStore readKeyStore(char[] pass, String storeType, Path keyFile, boolean suppressLog) {
            // Always builds a fresh instance from disk, independent of the cache. A missing file,
            // wrong password or wrong format all end up as null. suppressLog is set for password
            // probes so a wrong guess does not open an error dialog.
            try (InputStream fis = Files.newInputStream(keyFile)) {
                KeyStore keystore = KeyStore.getInstance(storeType);
                keystore.load(fis, pass);
                return keystore;
            } catch (Exception e) {
                if (!suppressLog) {
                    JMessageBox.showInformationDialog(SecurityPanel.this,
                            "Error reading keystore " + "\"" + keyFile + "\"." + "\n\n"
                            + "Reason: " + e.getMessage());
                }
                return null;
            }
        }

        /**
         * @param keyStoreFile Keystore file.
         */
        private boolean checkPassword(Path keyStoreFile) {
            // May prompt the user. The result is true once a working password is cached for the
            // file.
            return getPassword(keyStoreFile, true) != null;
        }

        /**
         * @param password Password
         * @param keystore Keystore
         * @param keyFile Keyfile
         */
        private boolean writeKeyStore(char[] password, KeyStore keystore, Path keyFile) {
            // Files.newOutputStream with default options creates the file or truncates an existing
            // one before the store is written.
            try (OutputStream fos = Files.newOutputStream(keyFile)) {
                keystore.store(fos, password);
                return true;
            } catch (Exception e) {
                JMessageBox.showInformationDialog(SecurityPanel.this,
                        "Error saving certificate keystore " + "\"" + keyFile + "\"." + "\n\n"
                        + "Reason: " + e.getMessage());
                return false;
            }
        }

        /**
         * Check the keystore password .
         *
         * @param keyStoreFile The key store file.
         * @param password     Password
         */
        private boolean checkKeyStorePassword(Path keyStoreFile, char[] password) {
            // A password counts as valid when the file on disk loads with it. The probe instance
            // is discarded, so the cached store and its unsaved edits stay untouched.
            KeyStore keyStore = readKeyStore(password, KEY_STORE_TYPE, keyStoreFile, true);
            return (keyStore != null);
        }
    }

    /**
     * Shared bundle for tab and layout texts. Several methods also look up strings through
     * BundleUtil directly.
     */
    private static final ResourceBundle BUNDLE = BundleUtil.getBundle(SecurityPanel.class);

    /**
     * List model of the list of certificates.
     */
    private final SortedListModel listModel = new SortedListModel(new CertificateComparator());

    /**
     * Manager for the keystore files.
     */
    private final transient KeyStoreManager keyStoreManager = new KeyStoreManager(this);

    /* GUI elements */
    private final JLabel hintLabel = new JLabel();
    private final JLabel trustedKeyStoreLabel = new JLabel();
    /**
     * Groups the three radio buttons so that only one can be selected. restoreState always selects
     * one, and saveState and buttonSelectionChanged branch on that selection.
     */
    private final ButtonGroup trustedKeyStoreButtonGroup = new ButtonGroup();
    private final JRadioButton trustedKeyStoreDirXButton = new JRadioButton();
    private final JRadioButton trustedKeyStoreSystemButton = new JRadioButton();
    private final JRadioButton trustedKeyStoreCustomButton = new JRadioButton();
    /**
     * Holds the path of the keystore currently shown. refreshView, importCert, deleteCert and
     * setKeyStorePassword all take their target keystore from this text, so it must be set before
     * they run.
     */
    private final MyTextField trustedKeyStoreTextField = new MyTextField();
    private final JBeanButton trustedKeyStoreSelectButton = new JBeanButton();
    private final JxButton trustedKeyStorePasswordButton = new JxButton();
    private final JxList certsPanelList = new JxList();
    private final JxScrollPane certsPanelScrollPane = new JxScrollPane(certsPanelList);
    private final JxButton certsPanelPropsButton = new JxButton();
    private final JxButton certsPanelImportButton = new JxButton();
    private final JxButton certsPanelExportButton = new JxButton();
    private final JxButton certsPanelDeleteButton = new JxButton();
    private final JxLabel pkcs11LibraryLabel = new JxLabel();
    /**
     * Its default file name lets the default PKCS#11 path count as valid even when that library is
     * not installed.
     */
    private final MyTextField pkcs11LibraryField = new MyTextField();
    private final JBeanButton pkcs11LibrarySelectButton = new JBeanButton();
    private final JxButton pkcs11LibraryDefaultButton = new JxButton();

    /**
     * The absolute path to a custom keystore file, if one is chosen.
     */
    private transient Path customKeyStore = null;

    /**
     * Remember changes to display a message when saving.
     */
    private boolean changed = false;

    /**
     * The public <code>SecurityPanel</code> constructor.
     */
    public SecurityPanel() {
        init();
    }

    // Methods of the base class
    //
    @Override
    protected void restoreState() {
        // The selection is read from the general user settings. -1 means it is absent, and then
        // both the selection and every later value come from the settings node named after the
        // application.
        Settings userSettings = SettingsManager.getUserGeneralSettings();
        int keyStoreSelection = userSettings.getInt(App.TRUSTED_KEY_STORE_SELECTION, -1);
        if (-1 == keyStoreSelection) {
            // migration
            userSettings = SettingsManager.getUserSettings("DirXjdiscover", false);
            keyStoreSelection = userSettings.getInt(App.TRUSTED_KEY_STORE_SELECTION, -1);
        }

        // Any value other than system or custom, including -1, selects the application-home
        // option. Only the custom case restores a path, which goes into both the text field and
        // customKeyStore.
        switch (keyStoreSelection) {
            case App.TRUSTED_KEY_STORE_SYSTEM:
                trustedKeyStoreSystemButton.setSelected(true);
                break;
            case App.TRUSTED_KEY_STORE_CUSTOM:
                trustedKeyStoreCustomButton.setSelected(true);
                trustedKeyStoreTextField.setText(userSettings.getString(App.TRUSTED_KEY_STORE));
                customKeyStore = Path.of(trustedKeyStoreTextField.getText());
                break;
            default:
                trustedKeyStoreDirXButton.setSelected(true);
                break;
        }
        // The default path is set before the text so the validity check in textChanged can accept
        // the default. The stored library falls back to the default when absent.
        pkcs11LibraryField.setDefaultFileName(PKCS11Utils.getDefaultLibraryPath());
        pkcs11LibraryField.setText(userSettings.getString(App.PKCS11_LIBRARY, PKCS11Utils.getDefaultLibraryPath()));
        updatePKCS11DefaultButton();
        buttonSelectionChanged();
        // buttonSelectionChanged always sets changed, so it is reset here. Otherwise merely
        // opening the tab would show the save message.
        changed = false;
    }

    @Override
    public boolean saveState() {
        // The store path is recomputed rather than taken from the text field. The home option uses
        // home/cacerts, the system option uses no explicit path, and the custom option uses
        // customKeyStore. A file that does not exist gives null in every case.
        Settings userSettings = SettingsManager.getUserGeneralSettings();
        Path trustedKeyStore = null;
        int trustedKeyStoreSelection;

        if (trustedKeyStoreDirXButton.isSelected()) {
            trustedKeyStoreSelection = App.TRUSTED_KEY_STORE_DIRX;
            String home = System.getProperty("dirxjdiscover.home");
            if (null != home) {
                Path certFile = Path.of(home, "cacerts");
                if (Files.exists(certFile)) {
                    trustedKeyStore = certFile;
                }
            }

        } else if (trustedKeyStoreSystemButton.isSelected()) {
            trustedKeyStoreSelection = App.TRUSTED_KEY_STORE_SYSTEM;
        } else {
            trustedKeyStoreSelection = App.TRUSTED_KEY_STORE_CUSTOM;
            if (null != customKeyStore) {
                if (Files.exists(customKeyStore)) {
                    trustedKeyStore = customKeyStore;
                }
            }
        }

        String pkcs11Library = Utilities.nullString(pkcs11LibraryField.getText());
        // A library equal to the default is saved as null, so the setting keeps following the
        // default path instead of pinning its current value.
        if (Utilities.safeEquals(pkcs11Library, PKCS11Utils.getDefaultLibraryPath())) {
            pkcs11Library = null;
        }
        // changed is set when the chosen library differs from the one this process currently has
        // in the system property. For example, choosing the default while the property is unset
        // compares null with null, so no message is needed for the library.
        if (!Utilities.safeEquals(pkcs11Library, System.getProperty("dirxmanager.pkcs11.library"))) {
            changed = true;
        }

        userSettings.setInt(App.TRUSTED_KEY_STORE_SELECTION, trustedKeyStoreSelection);
        userSettings.setString(App.TRUSTED_KEY_STORE, String.valueOf(trustedKeyStore));
        userSettings.setString(App.PKCS11_LIBRARY, pkcs11Library);
        userSettings.flush();

        // Store new keystore definition in system properties
        if (null != trustedKeyStore) {
            // These JVM-wide properties are updated so SSL connections set up later in this
            // process use the new trust store. Removing the property lets the Java runtime fall
            // back to its built-in default store.
            System.setProperty("javax.net.ssl.trustStore", String.valueOf(trustedKeyStore));
        } else {
            System.getProperties().remove("javax.net.ssl.trustStore");
        }
        if (pkcs11Library != null) {
            // The library choice is published the same way, and null removes the property.
            System.setProperty("dirxmanager.pkcs11.library", pkcs11Library);
        } else {
            System.getProperties().remove("dirxmanager.pkcs11.library");
        }

        // (Also) store keystore changes
        if (!keyStoreManager.saveChanges()) {
            // Settings and system properties are already written at this point. A keystore write
            // failure returns false and leaves the unsaved files in KeyStoreManager's changed set.
            return false;
        }
        if (changed) {
            // The message appears once per batch of changes, and changed is cleared so the next
            // save stays silent unless something else is edited.
            JMessageBox.showInformationDialog(this, BundleUtil.getString(
                    SecurityPanel.class, "SecurityPanel.changes"));
            changed = false;
        }
        return true;
    }

    @Override
    protected String getTabName() {
        // The tab title comes from the shared options dialog key, not from a SecurityPanel key.
        return BUNDLE.getString("OptionsDialog.tab.security");
    }

    @Override
    protected void initComponents() {
        // gui elements with localized strings
        setLayout(new GridBagLayout());

        // panel at top of dialog with hint
        hintLabel.setPreferredSize(new Dimension(400, 50));
        // A fixed 400 by 50 preferred size reserves room for the hint. Rows of the outer grid are:
        // hint 0, trusted store 1, certificate list 2, PKCS#11 library 3, then the filler.
        hintLabel.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.hintLabel.text"));
        add(hintLabel, new GridBagConstraints(
                0, 0, 1, 1, 0.01, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

        // panel for trusted store
        JPanel trustedKeyStorePanel = createPanel(
                BUNDLE.getString("SecurityPanel.trustedKeyStorePanel.border.text"));
        trustedKeyStoreLabel.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.trustedKeyStoreLabel.text"));
        trustedKeyStorePanel.add(trustedKeyStoreLabel, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        trustedKeyStoreDirXButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.trustedKeyStoreDirXButton.text"));
        // Each radio button's action reloads the list through buttonSelectionChanged. The
        // ButtonGroup membership is what makes the three options mutually exclusive.
        trustedKeyStoreDirXButton.addActionListener(evt -> buttonSelectionChanged());
        trustedKeyStoreButtonGroup.add(trustedKeyStoreDirXButton);
        trustedKeyStorePanel.add(trustedKeyStoreDirXButton, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        trustedKeyStoreSystemButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.trustedKeyStoreSystemButton.text"));
        trustedKeyStoreButtonGroup.add(trustedKeyStoreSystemButton);
        trustedKeyStoreSystemButton.addActionListener(evt -> buttonSelectionChanged());
        trustedKeyStorePanel.add(trustedKeyStoreSystemButton, new GridBagConstraints(
                2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        trustedKeyStoreCustomButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.trustedKeyStoreCustomButton.text"));
        trustedKeyStoreButtonGroup.add(trustedKeyStoreCustomButton);
        trustedKeyStoreCustomButton.addActionListener(evt -> buttonSelectionChanged());
        trustedKeyStorePanel.add(trustedKeyStoreCustomButton, new GridBagConstraints(
                3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

        JPanel trustedKeyStoreSelectionPanel = new JPanel(new GridBagLayout());
        // The path field is read-only. It changes only through the radio buttons or the
        // custom-file chooser.
        trustedKeyStoreTextField.setEditable(false);
        trustedKeyStoreTextField.setMandatory(true);
        trustedKeyStoreSelectionPanel.add(trustedKeyStoreTextField, new GridBagConstraints(
                0, 0, 1, 1, 0.01, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        // This button is only visible for the custom option; buttonSelectionChanged hides it for
        // the other two.
        trustedKeyStoreSelectButton.setText("..."); // NOI18N
        trustedKeyStoreSelectButton.addActionListener(evt -> selectCustomKeyStore());
        trustedKeyStoreSelectionPanel.add(trustedKeyStoreSelectButton, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        trustedKeyStorePasswordButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.trustedKeyStorePasswordButton.text"));
        trustedKeyStoreSelectionPanel.add(trustedKeyStorePasswordButton, new GridBagConstraints(
                2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        // The path row spans four columns under the radio buttons and takes extra horizontal
        // space.
        trustedKeyStorePanel.add(trustedKeyStoreSelectionPanel, new GridBagConstraints(
                1, 1, 4, 1, 0.01, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        add(trustedKeyStorePanel, new GridBagConstraints(
                0, 1, 1, 1, 0.01, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

        // panel for certs
        JPanel certsPanel = createPanel(BUNDLE.getString("SecurityPanel.certsPanel.border.text"));
        // The custom renderer shows the alias and the private key marker. The model keeps entries
        // sorted by alias through CertificateComparator.
        certsPanelList.setCellRenderer(new CertificateListRenderer());
        certsPanelList.setModel(listModel);

        certsPanel.add(certsPanelScrollPane, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        JPanel certsPanelButtonPanel = new JPanel(new GridBagLayout());
        certsPanelPropsButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.certsPanelPropsButton.text"));
        // Properties, export and delete start disabled. listSelectionChanged enables them for
        // exactly one selected item, and checkForKeyStore controls the import button.
        certsPanelPropsButton.setEnabled(false);
        certsPanelButtonPanel.add(certsPanelPropsButton, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        certsPanelImportButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.certsPanelImportButton.text"));
        certsPanelButtonPanel.add(certsPanelImportButton, new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        certsPanelExportButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.certsPanelExportButton.text"));
        certsPanelExportButton.setEnabled(false);
        certsPanelButtonPanel.add(certsPanelExportButton, new GridBagConstraints(
                0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        certsPanelDeleteButton.setText(BundleUtil.getString(BUNDLE, "SecurityPanel.certsPanelDeleteButton.text"));
        certsPanelDeleteButton.setEnabled(false);
        certsPanelButtonPanel.add(certsPanelDeleteButton, new GridBagConstraints(
                0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        // Fill value 0 is GridBagConstraints.NONE, so the button column keeps its preferred width
        // and stays at the top right.
        certsPanel.add(certsPanelButtonPanel, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, JBaseDialog.DEFAULT_INSETS, 0, 0));
        // The certificate area has weights 1.0 and fills both directions, so it absorbs all extra
        // space when the dialog grows.
        add(certsPanel, new GridBagConstraints(
                0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        // panel for PKCS11 adapter
        JPanel pkcs11Panel = createPanel(BUNDLE.getString("SecurityPanel.pkcs11Panel.border.text")); // NOI18N
        pkcs11LibraryLabel.setTextWithMnemonic(BundleUtil.getString(BUNDLE, "SecurityPanel.pkcs11LibraryLabel.text"));
        pkcs11LibraryLabel.setLabelFor(pkcs11LibraryField);
        pkcs11Panel.add(pkcs11LibraryLabel, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        // The library path is read-only as well and changes only through the chooser or the
        // Default button.
        pkcs11LibraryField.setEditable(false);
        pkcs11LibraryField.setMandatory(true);
        pkcs11Panel.add(pkcs11LibraryField, new GridBagConstraints(
                1, 0, 1, 1, 0.01, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
        pkcs11LibrarySelectButton.setText("..."); // NOI18N
        pkcs11LibrarySelectButton.addActionListener(evt -> selectPKCS11Library());
        pkcs11Panel.add(pkcs11LibrarySelectButton, new GridBagConstraints(
                2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        pkcs11LibraryDefaultButton.setText("Default"); // NOI18N
        // Resets the field to the default path, then refreshes the button, which disables itself
        // because the field now equals the default.
        pkcs11LibraryDefaultButton.addActionListener(evt -> {
            pkcs11LibraryField.setText(PKCS11Utils.getDefaultLibraryPath());
            updatePKCS11DefaultButton();
        });
        pkcs11Panel.add(pkcs11LibraryDefaultButton, new GridBagConstraints(
                3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
        add(pkcs11Panel, new GridBagConstraints(
                0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        // filler (to fill vertical space)
        DialogUtilities.addGridBagLayoutFiller(this, null);

        // The remaining listeners are attached only after every component exists.
        addListeners();
    }

    private void addListeners() {
        // add all listener
        trustedKeyStorePasswordButton.addActionListener(e -> setKeyStorePassword());
        certsPanelList.addListSelectionListener(e -> listSelectionChanged());
        certsPanelPropsButton.addActionListener(e -> displayCertDetails());
        certsPanelImportButton.addActionListener(e -> importCert());
        certsPanelExportButton.addActionListener(e -> exportCert());
        certsPanelDeleteButton.addActionListener(e -> deleteCert());
    }

    /**
     * Marks the panel as changed, resolves the keystore path for the selected option and shows it.
     * The list is then loaded from that path, or cleared with the password button disabled when no
     * file was found.
     */
    private void buttonSelectionChanged() {
        Path certFileName = null;

        changed = true;
        if (trustedKeyStoreDirXButton.isSelected()) {
            trustedKeyStoreSelectButton.setVisible(false);
            String home = System.getProperty("dirxjdiscover.home");
            if (null != home) {
                Path certFile = Path.of(home, "cacerts");
                if (Files.exists(certFile)) {
                    certFileName = certFile;
                }
            }
        } else if (trustedKeyStoreSystemButton.isSelected()) {
            trustedKeyStoreSelectButton.setVisible(false);
            String home = System.getProperty("java.home");
            if (null != home) {
                // The system option prefers jssecacerts over cacerts in java.home/lib/security.
                // For example, if only cacerts exists there, that file is shown.
                Path securityDir = Path.of(home, "lib", "security");
                Path certFile = securityDir.resolve("jssecacerts");
                if (Files.exists(certFile)) {
                    certFileName = certFile;
                } else {
                    certFile = securityDir.resolve("cacerts");
                    if (Files.exists(certFile)) {
                        certFileName = certFile;
                    }
                }
            }
        } else {
            trustedKeyStoreSelectButton.setVisible(true);
            // An empty custom path is treated the same as no custom path.
            certFileName = (customKeyStore != null && !customKeyStore.toString().isEmpty()) ? customKeyStore : null;
        }

        trustedKeyStoreTextField.setText(certFileName != null ? String.valueOf(certFileName) : "");
        if (null != certFileName) {
            updateList(certFileName);
            // updateList may already have disabled the password button for an unreadable store;
            // this line runs after it and enables the button again.
            trustedKeyStorePasswordButton.setEnabled(true);
        } else {
            listModel.removeAllElements();
            trustedKeyStorePasswordButton.setEnabled(false);
        }
    }

    private void listSelectionChanged() {
        // Exactly one selected item enables properties, export and delete. No selection or
        // multiple selections disable all three.
        int[] selection = certsPanelList.getSelectedIndices();
        if (null != selection && selection.length == 1) {
            certsPanelPropsButton.setEnabled(true);
            certsPanelDeleteButton.setEnabled(true);
            certsPanelExportButton.setEnabled(true);
        } else {
            certsPanelPropsButton.setEnabled(false);
            certsPanelDeleteButton.setEnabled(false);
            certsPanelExportButton.setEnabled(false);
        }
    }

    /**
     * Displays a file chooser dialog to select a trusted keystore.
     */
    private void selectCustomKeyStore() {
        // Overrides approval: for a file that does not exist, the user is asked whether to create
        // it. Declining, cancelling the password dialog or a failed creation all return early and
        // keep the chooser open.
        JFileChooser chooser = new JFileChooser() {
            @Override
            public void approveSelection() {
                Path path = getSelectedFile().toPath();
                if (!Files.exists(path)) {
                    String format = BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.fileNotFound");
                    String msg = MessageFormat.format(format, path);
                    if (JOptionPane.YES_OPTION != JMessageBox.showConfirmDialog(this, msg, null, JOptionPane.YES_NO_OPTION)) {
                        return;
                    }
                    if (!SecurityPanel.this.createEmptyKeyStore(path)) {
                        return;
                    }
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        int rc = chooser.showDialog(SecurityPanel.this, null /* approveButtonText */);
        if (rc == JFileChooser.APPROVE_OPTION) {
            // After approval, the chosen path becomes the custom store, the list is loaded from it
            // and the panel is marked changed.
            Path path = chooser.getSelectedFile().toPath();
            trustedKeyStoreTextField.setText(path.toString());
            customKeyStore = path;
            trustedKeyStoreTextField.setText(String.valueOf(customKeyStore));
            updateList(customKeyStore);
            changed = true;
        }
    }

    /**
     * When a new keystore is selected, the list gets updated.
     */
    private void updateList(Path keyStoreFile) {
        // Validates the file first so the error state and buttons are set, then reloads the list
        // from the path in the text field.
        checkForKeyStore(keyStoreFile);
        refreshView();
    }

    /**
     * Tests if a file is a keystore file
     *
     * @param keyStoreFile File name
     */
    private boolean checkForKeyStore(Path keyStoreFile) {
        // Uses the cached password and never prompts. A failure clears the list, sets error slot 2
        // with an explanation, repaints the field and disables import and password changes.
        // Success clears slot 2 and enables both.
        KeyStore keystore = keyStoreManager.getKeyStore(keyStoreFile);

        if (keystore == null) {
            listModel.removeAllElements();
            trustedKeyStoreTextField.setError(2, true);
            trustedKeyStoreTextField.setErrorDescription(2, BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.fileInvalidFormat.toolTipText"));
            // handleFileState is called directly so the new error slot is reflected in the field's
            // colors right away.
            trustedKeyStoreTextField.handleFileState();
            certsPanelImportButton.setEnabled(false);
            trustedKeyStorePasswordButton.setEnabled(false);

            return false;
        } else {
            trustedKeyStoreTextField.setError(2, false);
            trustedKeyStoreTextField.handleFileState();
            certsPanelImportButton.setEnabled(true);
            trustedKeyStorePasswordButton.setEnabled(true);
        }
        return true;
    }

    /**
     * Updates the list of certificates.
     */
    private void refreshView() {
        // The selection is cleared first so the selection listener disables the item buttons
        // before the model is rebuilt.
        certsPanelList.clearSelection();
        // The certificates come from KeyStoreManager's cached store, so imports and deletions that
        // are not yet saved already appear in the list.
        CertItem[] certs = keyStoreManager.getKeyStoreCerts(Path.of(trustedKeyStoreTextField.getText()));
        listModel.removeAllElements();
        if (null != certs) {
            for (CertItem cert : certs) {
                listModel.addElement(cert);
            }
        }
    }

    /**
     * Opens a dialog to display the X.509 certificate the currently selected item.
     */
    private void displayCertDetails() {
        // This is only reachable through the properties button, which is enabled only while
        // exactly one item is selected.
        CertItem certItem = (CertItem) certsPanelList.getSelectedValue();
        X509CertPropertiesDialog dlg = X509CertPropertiesDialog.newDialog(this);
        dlg.setX509Certificate(certItem.getX509Cert());
        dlg.show();
    }

    /**
     * Imports a certificate with user interaction.
     */
    private void importCert() {
        // Importing into the application-home or system store first needs an explicit yes. The
        // custom store skips this confirmation.
        if (trustedKeyStoreDirXButton.isSelected() || trustedKeyStoreSystemButton.isSelected()) {
            if (JMessageBox.showConfirmDialog(this,
                    BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.certificate.importWarning"),
                    null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // The chooser stays open with a message when the selected file does not exist.
        JFileChooser chooser = new JFileChooser() {
            @Override
            public void approveSelection() {
                Path path = getSelectedFile().toPath();
                if (!Files.exists(path)) {
                    String format = BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.fileNotFound");
                    String msg = MessageFormat.format(format, path);
                    JMessageBox.showInformationDialog(this, msg);
                    return;
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileFilter(new JCertificateFileFilter());
        int rc = chooser.showDialog(SecurityPanel.this, null);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }

        Path path = chooser.getSelectedFile().toPath();
        // readCertificate gives null for any read or parse error, and that is reported as a single
        // read-error message.
        X509Certificate cert = readCertificate(path);
        if (null == cert) {
            String format = BundleUtil.getString(
                    SecurityPanel.class,
                    "SecurityPanel.certificate.readError");
            String msg = MessageFormat.format(format, path);
            JMessageBox.showInformationDialog(this, msg);
            return;
        }

        // Preset the alias with the file name up to the first dot
        String alias = "";
        // For example, "root-ca.v2.cer" gives "root-ca". A name without any dot leaves the alias
        // empty, and only a path with no file name uses the default alias from the bundle.
        Path fileName = path.getFileName();
        if (fileName != null) {
            String fileNameStr = fileName.toString();
            int dotIndex = fileNameStr.indexOf('.');
            if (dotIndex >= 0) {
                alias = fileNameStr.substring(0, dotIndex);
            }
        } else {
            alias = BundleUtil.getString(
                    SecurityPanel.class,
                    "SecurityPanel.certificate.defaultAlias");
        }

        // Configure panel.
        JPanel panel = new JPanel(new GridBagLayout());
        JxLabel label = new JxLabel();
        JTextField textField = new JTextField();

        label.setLabelFor(textField);
        label.setTextWithMnemonic(BundleUtil.getString(
                SecurityPanel.class,
                "SecurityPanel.certificate.aliasDialog.prompt"));
        panel.add(label, JBaseDialog.newLabelConstraints(0, 0));
        textField.setText(alias);
        panel.add(textField, JBaseDialog.newFieldConstraints(0, 1));

        boolean nameAlreadyExists;
        // The alias dialog repeats while the entered name matches an existing entry, compared
        // case-insensitively. The error shown reuses the prompt text. Cancel sets the alias to
        // null and ends the loop.
        do {
            int option = JMessageBox.showOptionDialog(
                    this,
                    panel,
                    BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.certificate.aliasDialog.header"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            if (option == JOptionPane.OK_OPTION) {
                alias = textField.getText();
                nameAlreadyExists = listContains(alias);
                if (nameAlreadyExists) {
                    JMessageBox.showErrorDialog(this, BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.certificate.aliasDialog.prompt"));
                }
            } else {
                alias = null;
                nameAlreadyExists = false;
            }
        } while (nameAlreadyExists);
        // A cancelled dialog or an empty alias adds nothing. Otherwise the result of addCert is
        // not checked: changed is set and the list refreshed either way.
        if (alias != null && !alias.isEmpty()) {
            keyStoreManager.addCert(Path.of(trustedKeyStoreTextField.getText()), new CertItem(alias, cert));
            changed = true;
            refreshView();
        }
    }

    /**
     * CertificateFactory reads only the first certificate from the stream, in binary DER or Base64
     * PEM form. Any read or parse failure yields null.
     */
    private X509Certificate readCertificate(Path path) {
        X509Certificate cert = null;
        try (InputStream inStream = Files.newInputStream(path)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (IOException | CertificateException e) {
            /* ignore */
        }
        return cert;
    }

    /**
     * Returns true if the given aliasName exists in the cert list.
     *
     * @param aliasName The alias name.
     */
    private boolean listContains(String aliasName) {
        // A null alias never matches. The case-insensitive comparison means "Root" collides with
        // an existing "root".
        if (aliasName == null) {
            return false;
        }
        for (int i = 0; i < listModel.size(); i++) {
            if (aliasName.equalsIgnoreCase(((CertItem) listModel.get(i)).alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exports the selected certificate to the selected file.
     */
    private void exportCert() {
        // The approval check adds ".cer" when the name lacks it and asks before overwriting the
        // resulting file. The same path is computed again below so the written file matches the
        // one that was checked.
        JFileChooser chooser = new JFileChooser() {
            @Override
            public void approveSelection() {
                Path path = getSelectedFile().toPath();
                // The suffix check is case-sensitive, so "a.CER" becomes "a.CER.cer".
                if (!path.toString().endsWith(".cer")) {
                    path = Path.of(path + ".cer");
                }
                if (Files.exists(path)) {
                    String format = BundleUtil.getString(
                            SecurityPanel.class,
                            "SecurityPanel.certificate.fileExists");
                    String msg = MessageFormat.format(format, path);
                    if (JMessageBox.showConfirmDialog(this, msg, null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setFileFilter(new JCertificateFileFilter());
        int rc = chooser.showDialog(SecurityPanel.this, null);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // Export is only enabled with exactly one selected item, so certItem is set here.
        CertItem certItem = (CertItem) certsPanelList.getSelectedValue();
        Path path = chooser.getSelectedFile().toPath();
        if (!path.toString().endsWith(".cer")) {
            path = Path.of(path + ".cer");
        }
        if (!outputCertificate(path, certItem.getX509Cert())) {
            String format = BundleUtil.getString(
                    SecurityPanel.class,
                    "SecurityPanel.certificate.writeError");
            String msg = MessageFormat.format(format, path);
            JMessageBox.showInformationDialog(this, msg);
        }
    }

    /**
     * Exports the certificate to the given file. Return true when successful.
     */
    private boolean outputCertificate(Path path, X509Certificate cert) {
        // Writes the certificate's DER encoding. An I/O or encoding error turns into false, and
        // exportCert reports it.
        boolean ok = true;
        try (OutputStream outStream = Files.newOutputStream(path)) {
            outStream.write(cert.getEncoded());
            outStream.flush();
        } catch (IOException | CertificateEncodingException ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * Deletes the selected certificate.
     */
    private void deleteCert() {
        // Nothing happens without a selection. The result of deleteCert is not checked, so the
        // list is refreshed and the panel marked changed even after a failure.
        CertItem certItem = (CertItem) certsPanelList.getSelectedValue();
        if (certItem == null) {
            return;
        }
        keyStoreManager.deleteCert(Path.of(trustedKeyStoreTextField.getText()), certItem);
        refreshView();
        changed = true;
    }

    /**
     * Asks for the old and new password of the current key store until the old one is correct or the dialog is
     * cancelled.
     */
    private void setKeyStorePassword() {
        // The dialog reopens until the old password opens the current file. Cancel at any point
        // returns without marking the panel changed.
        ChangePasswordDialog dlg = ChangePasswordDialog.newDialog(this);
        boolean valid;
        do {
            dlg.show();
            if (1 != dlg.getReturnStatus()) {
                return;
            }

            // The new password is only recorded as pending here. It is written to the file when
            // saveState runs saveChanges.
            char[] oldPass = dlg.getOldPassword().toCharArray();
            char[] newPass = dlg.getNewPassword().toCharArray();
            valid = keyStoreManager.setNewPassword(Path.of(trustedKeyStoreTextField.getText()), oldPass, newPass);

            if (!valid) {
                JMessageBox.showInformationDialog(this, BundleUtil.getString(
                        SecurityPanel.class, "SecurityPanel.ChangePasswordDialog.oldPasswordError"));
            }
        } while (!valid);

        changed = true;
    }

    /**
     * @param keyStoreFile The key store file.
     */
    private boolean createEmptyKeyStore(Path keyStoreFile) {
        // The old-password row is hidden because a new file has no password yet. Only the new
        // password and its confirmation are asked for. Cancel returns false, which keeps the
        // keystore chooser open.
        ChangePasswordDialog dlg = ChangePasswordDialog.newDialog(this);
        dlg.showOldPassword(false);
        dlg.show();
        if (1 != dlg.getReturnStatus()) {
            return false;
        }
        return keyStoreManager.createEmptyKeyStore(keyStoreFile, dlg.getNewPassword().toCharArray());
    }

    private void selectPKCS11Library() {
        ResourceBundle bundle = BundleUtil.getBundle(SecurityPanel.class);

        // The operating system name decides the file filter: ".dll" with the "Win" bundle text on
        // Windows, and ".so" with the "Linux" text everywhere else.
        boolean isWin = System.getProperty("os.name").startsWith("Windows");

        // Select file with file chooser.
        JFileChooser chooser = new JFileChooser() {
            @Override
            public void approveSelection() {
                // A file that does not exist is reported and the chooser stays open.
                File f = getSelectedFile();
                if (!f.exists()) {
                    String msg = BundleUtil.getFormatedString(
                            bundle,
                            "SecurityPanel.pkcs11Chooser.fileNotFound",
                            new Object[]{f.getPath()});
                    JMessageBox.showInformationDialog(this, msg);
                    return;
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        chooser.setApproveButtonText(bundle.getString("SecurityPanel.pkcs11Chooser.approve")); // NOI18N
        chooser.setDialogTitle(bundle.getString("SecurityPanel.pkcs11Chooser.title")); // NOI18N
        // Without the accept-all filter, only files with the platform's library extension are
        // offered.
        chooser.setAcceptAllFileFilterUsed(false);

        chooser.setFileFilter(new DefaultFileFilter(
                bundle.getString("SecurityPanel.pkcs11Chooser.FileFilter".concat(isWin ? "Win" : "Linux")), // NOI18N
                new String[]{isWin ? ".dll" : ".so"})); // NOI18N

        // set current library path
        String pkcs11Library = Utilities.nullString(pkcs11LibraryField.getText());
        // The current path is preselected so the chooser opens in that library's directory.
        if (pkcs11Library != null) {
            chooser.setSelectedFile(new File(pkcs11Library));
        }

        int rc = chooser.showDialog(SecurityPanel.this, null /* approveButtonText */);
        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            // The path is taken as entered in the chooser. updatePKCS11DefaultButton then enables
            // the Default button unless the choice equals the default.
            pkcs11LibraryField.setText(f.getPath());
            updatePKCS11DefaultButton();
        }
    }

    private void updatePKCS11DefaultButton() {
        // The button is enabled only while the field differs from the default path, so it is
        // disabled right after a reset to the default.
        pkcs11LibraryDefaultButton.setEnabled(!Utilities.safeEquals(
                pkcs11LibraryField.getText(),
                PKCS11Utils.getDefaultLibraryPath()));
    }

    /**
     * The helper class to store certificate information.
     */
    public static class CertItem {

        /**
         * The alias is fixed once the item is created. The certificate can be null until
         * addX509Cert runs, and hasPrivateKey is set by getKeyStoreCerts for key entries.
         */
        private final String alias;
        private X509Certificate x509Cert;
        private boolean hasPrivateKey = false;

        /**
         * An X.509 certificate with alias.
         *
         * @param certAlias The alias
         */
        public CertItem(String certAlias) {
            this(certAlias, null);
        }

        /**
         * An X.509 certificate with alias.
         *
         * @param certAlias The alias
         * @param cert      The certificate
         */
        public CertItem(String certAlias, X509Certificate cert) {
            alias = certAlias;
            x509Cert = cert;
        }

        /**
         * Sets the X.509 certificate.
         *
         * @param x X509Certificate
         */
        public void addX509Cert(X509Certificate x) {
            x509Cert = x;
        }

        @Override
        public String toString() {
            // Private key entries render as two bold HTML lines, the alias in black and the marker
            // in blue. Other entries render as the plain alias.
            if (hasPrivateKey) {
                return "<html><b><font color=black>" + alias
                        + "</font><br><font color=blue>(has private key)</font></b></html>";
            }
            return alias;
        }

        /**
         * Returns the string representation for the selected item. This method makes sure that the fonts are readable
         */
        public String getSelectedText() {
            if (hasPrivateKey) {
                return "<html><b><font color=white>" + alias
                        + "</font><br><font color=white>(has private key)</font></b></html>";
            }
            return alias;
        }

        /**
         * The certificates alias name.
         */
        public String getAlias() {
            return alias;
        }

        /**
         * Returns the certificate icon.
         */
        public Icon getIcon() {
            // Every item returns the same cached icon, whatever its certificate or key state.
            return IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/certificateValid.gif");
        }

        /**
         * The certificate.
         */
        public X509Certificate getX509Cert() {
            return x509Cert;
        }

        /**
         * True, if the certificate has a private key.
         */
        public boolean getHasPrivateKey() {
            return hasPrivateKey;
        }

        /**
         * Determines if the certificate has a private key.
         *
         * @param state Has a private key
         */
        public void setHasPrivateKey(boolean state) {
            hasPrivateKey = state;
        }
    }
}
