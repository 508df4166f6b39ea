package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static siemens.DirXjdiscover.core.AppTestSupport.await;
import static siemens.DirXjdiscover.core.AppTestSupport.edt;
import static siemens.DirXjdiscover.core.AppTestSupport.find;
import static siemens.DirXjdiscover.core.AppTestSupport.flushEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.onEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.showView;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.actions.AboutAction;
import siemens.DirXjdiscover.core.actions.OptionsAction;
import siemens.DirXjdiscover.core.actions.SelectProfileAction;
import siemens.DirXjdiscover.core.dialogs.OptionsDialog;
import siemens.DirXjdiscover.core.dialogs.SecurityPanel;
import siemens.DirXjdiscover.core.profiles.SelectProfileDialog;

/**
 * Select Profile, Options and About, plus the key store rules of the Options Security page
 * (import, delete, wrong password, change of password, save). The program runs with a home folder of its own
 * (a broken profile, no DirX key store, as after a fresh install) and a user folder with a second profile and a
 * module. Key stores are made here from certificates of the JDK's cacerts. The Options test runs before the key
 * store test, which leaves a custom key store selected.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionsJobTest {

    private static final ResourceBundle DIALOGS = BundleUtil.getBundle(OptionsDialog.class);
    private static final String OK = BundleUtil.getString(JBaseDialog.class, "JBaseDialog.okButton.text"); //NOI18N
    private static final String CANCEL = BundleUtil.getString(JBaseDialog.class, "JBaseDialog.cancelButton.text"); //NOI18N

    private static JFrame frame;
    private static Path home;

    @BeforeAll
    static void start() throws Exception {
        // A fresh temporary home for each run means no earlier key stores or exports exist. So the
        // first export of "exported" asks nothing, and "created.jks" has to be created.
        home = Files.createTempDirectory("dirxjdiscover-home"); //NOI18N
        // A file in profiles that is no profile. The Select Profile test expects it in the list
        // and expects choosing it to fail with an error naming it.
        Files.writeString(Files.createDirectories(home.resolve("profiles")).resolve("broken.xml"), "<notAProfile/>"); //NOI18N
        // The test resource becomes the home folder's cacerts, which the Options test expects
        // preselected. A missing resource gives null, and the copy then fails the start.
        try (InputStream cacerts = OptionsJobTest.class.getResourceAsStream("/cacerts")) { //NOI18N
            Files.copy(cacerts, home.resolve("cacerts")); //NOI18N
        }
        // Set before the start so the program uses this home. The About test expects this property
        // first in its table, with this value.
        System.setProperty("dirxjdiscover.home", home.toString()); //NOI18N
        frame = AppTestSupport.start(null, OptionsJobTest::prepareUserDir);
    }

    /** A second profile (the default one renamed) and a module with a full manifest. */
    private static void prepareUserDir(Path userDir) throws Exception {
        // With the broken one and the default one, the chooser lists broken.xml, profile.xml,
        // second.xml in that order, and the window title shows "Second".
        AppTestSupport.writeProfileCopy(userDir, "second.xml", "Second"); //NOI18N
        // The About test looks for each of these values verbatim in the module text.
        AppTestSupport.writeModule(userDir, "about", Map.of(ModuleDescription.TAG_NAME, "About Test Module", //NOI18N
            ModuleDescription.TAG_VERSION, "2.5", ModuleDescription.TAG_BUILD, "b42", //NOI18N
            ModuleDescription.TAG_COPYRIGHT, "(c) Test Copyright", ModuleDescription.TAG_WWW, "www.test.example")); //NOI18N
    }

    @Test
    @Order(1)
    void selectProfileOpensTheChosenOneKeepsTheActiveOneAndReportsAFailure() throws Exception {
        // Made the active view first, so the view state saved after the profile switch can be
        // checked for it.
        showView("lists"); //NOI18N

        assertEquals(List.of("broken.xml", "profile.xml", "second.xml"), selectProfile("second.xml")); //NOI18N
        // The switch completes after the dialog closes, so the test polls for it.
        until(() -> "second.xml".equals(Profile.getActive().getFileName())); //NOI18N
        assertTrue(onEdt(frame::getTitle).contains("Second")); //NOI18N
        SettingsManager.saveAll();
        Properties viewState = new Properties();
        try (InputStream in = Files.newInputStream(AppTestSupport.userDir.resolve("settings/profile/Views.properties"))) { //NOI18N
            viewState.load(in);
        }
        assertEquals("lists", viewState.getProperty("main.activeView")); //NOI18N

        Profile second = Profile.getActive();
        // Choosing the profile that is already active keeps the same instance instead of loading
        // it again.
        selectProfile("second.xml"); //NOI18N
        // Any reload queued by the choice has run before the identity check.
        flushEdt();
        assertSame(second, Profile.getActive());

        selectProfile("broken.xml"); //NOI18N
        // The error names the file, and the active profile stays the one loaded before.
        assertTrue(closeMessage(JOptionPane.ERROR_MESSAGE).contains("broken.xml")); //NOI18N
        assertSame(second, Profile.getActive());
    }

    @Test
    @Order(2)
    void optionsSaveGeneralAppearanceAndSecurityAndCancelKeepsThem() throws Exception {
        // Does not exist yet. Choosing it asks whether to create it, then asks for a new password
        // only.
        Path store = home.resolve("created.jks"); //NOI18N
        // An empty file is enough: only its path is checked, through a system property.
        Path library = Files.createFile(home.resolve("pkcs11.so")); //NOI18N
        OptionsDialog dialog = openOptions();
        // the shipped DirX key store of the home folder is preselected and OK is enabled
        assertTrue(onEdt(() -> button(dialog, "SecurityPanel.trustedKeyStoreDirXButton.text").isSelected())); //NOI18N
        assertTrue(onEdt(() -> button(dialog, OK).isEnabled()));

        click(dialog, "GeneralPanel.toolTipsSwitch.text"); //NOI18N
        click(dialog, "AppearancePanel.darkModeButton.text"); //NOI18N
        click(dialog, "SecurityPanel.trustedKeyStoreCustomButton.text"); //NOI18N
        click(dialog, "..."); //NOI18N
        choose(store);
        click(await(JOptionPane.class, p -> p.getMessageType() == JOptionPane.QUESTION_MESSAGE),
              UIManager.getString("OptionPane.yesButtonText")); //NOI18N
        // A new key store has no old password, so only the new password fields are filled.
        enterPasswords(null, "created"); //NOI18N
        until(() -> Files.exists(store));
        // Several buttons read "..."; the library one sits in the container of the "Default"
        // button. It is clicked later because it opens a modal chooser.
        later(() -> find(button(dialog, "Default").getParent(), AbstractButton.class, b -> "...".equals(b.getText())).doClick()); //NOI18N
        choose(library);
        click(dialog, OK);
        // OK reports the appearance change first, then the security change; each message must be
        // closed in this order.
        assertEquals(DIALOGS.getString("AppearancePanel.changes"), closeMessage(JOptionPane.INFORMATION_MESSAGE)); //NOI18N
        assertEquals(DIALOGS.getString("SecurityPanel.changes"), closeMessage(JOptionPane.INFORMATION_MESSAGE)); //NOI18N

        // OK applies at once: tool tips, theme and both system properties take the new values
        // before the dialog is opened again.
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        assertFalse(SettingsManager.getUserGeneralSettings().getBoolean("showToolTips", true)); //NOI18N
        assertEquals("DIRX_DARK", SettingsManager.getUserSettings("Appearance", false).getString(App.THEME_KEY)); //NOI18N
        assertEquals(store.toString(), System.getProperty("javax.net.ssl.trustStore")); //NOI18N
        assertEquals(library.toString(), System.getProperty("dirxmanager.pkcs11.library")); //NOI18N

        // Every setting is turned back here, then Cancel must leave all values of the first OK
        // unchanged.
        OptionsDialog again = openOptions();
        click(again, "GeneralPanel.toolTipsSwitch.text"); //NOI18N
        click(again, "AppearancePanel.lightModeButton.text"); //NOI18N
        click(again, "SecurityPanel.trustedKeyStoreSystemButton.text"); //NOI18N
        click(again, "Default"); //NOI18N
        click(again, CANCEL);
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        assertEquals("DIRX_DARK", SettingsManager.getUserSettings("Appearance", false).getString(App.THEME_KEY)); //NOI18N
        assertEquals(App.TRUSTED_KEY_STORE_CUSTOM,
                     SettingsManager.getUserGeneralSettings().getInt(App.TRUSTED_KEY_STORE_SELECTION, -1));
        assertEquals(store.toString(), System.getProperty("javax.net.ssl.trustStore")); //NOI18N
        assertEquals(library.toString(), System.getProperty("dirxmanager.pkcs11.library")); //NOI18N
    }

    @Test
    @Order(3)
    void keyStoreImportExportDeletePasswordChangeAndSave() throws Exception {
        // Sorted by alias, so the same two certificates are used on each run with the same JDK.
        X509Certificate[] certs = jdkCertificates();
        Path store = home.resolve("rules.jks"); //NOI18N
        KeyStore keyStore = KeyStore.getInstance("jks"); //NOI18N
        keyStore.load(null, null);
        keyStore.setCertificateEntry("first", certs[0]); //NOI18N
        try (var out = Files.newOutputStream(store)) {
            // "secret" is the password the import asks for later.
            keyStore.store(out, "secret".toCharArray()); //NOI18N
        }
        // The certificate's DER encoding, as an import file.
        Path cer = Files.write(home.resolve("second.cer"), certs[1].getEncoded()); //NOI18N
        OptionsDialog dialog = openOptions();
        click(dialog, "SecurityPanel.trustedKeyStoreCustomButton.text"); //NOI18N
        click(dialog, "..."); //NOI18N
        choose(store);
        // The certificate list is the only JList in the dialog.
        JList<?> list = find(dialog, JList.class, l -> true);
        assertEquals(List.of("first"), aliases(list)); //NOI18N

        // Properties and Export of the selected certificate
        edt(() -> list.setSelectedIndex(0));
        click(dialog, "SecurityPanel.certsPanelPropsButton.text"); //NOI18N
        X509CertPropertiesDialog properties = await(X509CertPropertiesDialog.class, d -> true);
        assertNotNull(find(properties, JTextField.class, f -> f.getText().equals(certs[0].getSubjectX500Principal().getName())));
        click(properties, OK);
        click(dialog, "SecurityPanel.certsPanelExportButton.text"); //NOI18N
        // Given without an extension; the panel writes "exported.cer".
        choose(home.resolve("exported")); //NOI18N
        until(() -> Files.exists(home.resolve("exported.cer"))); //NOI18N
        assertArrayEquals(certs[0].getEncoded(), Files.readAllBytes(home.resolve("exported.cer"))); //NOI18N
        // the same name again asks before the existing file is replaced
        click(dialog, "SecurityPanel.certsPanelExportButton.text"); //NOI18N
        choose(home.resolve("exported")); //NOI18N
        // The same name again asks before replacing, and Yes answers it.
        click(await(JOptionPane.class, p -> p.getMessageType() == JOptionPane.QUESTION_MESSAGE),
              UIManager.getString("OptionPane.yesButtonText")); //NOI18N

        // Import: an existing alias, in any case, is refused, a wrong key store password is asked again
        click(dialog, "SecurityPanel.certsPanelImportButton.text"); //NOI18N
        choose(cer);
        // "FIRST" matches the existing "first" regardless of case. It is refused, and the alias is
        // asked again.
        answer(JTextField.class, "FIRST"); //NOI18N
        closeMessage(JOptionPane.ERROR_MESSAGE);
        answer(JTextField.class, "second"); //NOI18N
        // A wrong key store password is refused, and the password is asked again.
        answer(JPasswordField.class, "wrong"); //NOI18N
        answer(JPasswordField.class, "secret"); //NOI18N
        assertEquals(List.of("first", "second"), aliases(list)); //NOI18N

        // Delete
        edt(() -> list.setSelectedIndex(0));
        click(dialog, "SecurityPanel.certsPanelDeleteButton.text"); //NOI18N
        assertEquals(List.of("second"), aliases(list)); //NOI18N

        // change of password: a wrong old password is refused
        click(dialog, "SecurityPanel.trustedKeyStorePasswordButton.text"); //NOI18N
        // A wrong old password gives an information message, and the same dialog shows again for
        // another try.
        enterPasswords("bad", "changed"); //NOI18N
        assertEquals(DIALOGS.getString("SecurityPanel.ChangePasswordDialog.oldPasswordError"), //NOI18N
                     closeMessage(JOptionPane.INFORMATION_MESSAGE));
        enterPasswords("secret", "changed"); //NOI18N

        // a change in a second key store whose folder is gone by OK: the first is saved, the dialog stays open
        Path folder = Files.createDirectories(home.resolve("removable")); //NOI18N
        Path other = folder.resolve("other.jks"); //NOI18N
        try (var out = Files.newOutputStream(other)) {
            keyStore.store(out, "other".toCharArray()); //NOI18N
        }
        click(dialog, "..."); //NOI18N
        choose(other);
        edt(() -> list.setSelectedIndex(0));
        click(dialog, "SecurityPanel.certsPanelDeleteButton.text"); //NOI18N
        // The first change to other.jks asks for its own password.
        answer(JPasswordField.class, "other"); //NOI18N
        Files.delete(other);
        Files.delete(folder);
        click(dialog, OK);
        assertTrue(closeMessage(JOptionPane.INFORMATION_MESSAGE).contains("other.jks")); //NOI18N
        Files.createDirectories(folder);

        // the next OK saves the first key store again with its new password
        click(dialog, "..."); //NOI18N
        // Deleting "second" leaves the first key store empty.
        choose(store);
        edt(() -> list.setSelectedIndex(0));
        click(dialog, "SecurityPanel.certsPanelDeleteButton.text"); //NOI18N
        click(dialog, OK);
        closeMessage(JOptionPane.INFORMATION_MESSAGE);
        KeyStore saved = KeyStore.getInstance(store.toFile(), "changed".toCharArray()); //NOI18N
        assertEquals(List.of(), Collections.list(saved.aliases()));
        assertEquals(List.of(), Collections.list(KeyStore.getInstance(other.toFile(), "other".toCharArray()).aliases())); //NOI18N
        assertThrows(IOException.class, () -> KeyStore.getInstance(store.toFile(), "secret".toCharArray())); //NOI18N
    }

    @Test
    @Order(4)
    void aboutShowsModulesSystemPropertiesAndHeap() throws Exception {
        // Run later because the About dialog is modal and would block the test thread.
        later(() -> SystemAction.<AboutAction>getSingleton(AboutAction.class)
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
        AboutDialog about = await(AboutDialog.class, d -> true);

        String appName = TopManager.getDefault().getAppName();
        assertNotNull(find(about, JLabel.class, l -> l.getText() != null && l.getText().contains(appName)));
        assertNotNull(find(about, JLabel.class, l -> l.getIcon() != null));
        String modules = onEdt(() -> find(about, JTextPane.class, p -> true).getText());
        for (String text : new String[] {"About Test Module", "2.5", "b42", "(c) Test Copyright", "www.test.example", "DEBUG"}) { //NOI18N
            assertTrue(modules.contains(text), text);
        }

        JTable table = find(about, JTable.class, t -> true);
        List<String> preferred = new ArrayList<>();
        // The first five rows are the preferred properties, in this order, ahead of the others.
        for (int row = 0; row < 5; row++) {
            preferred.add((String) table.getModel().getValueAt(row, 0));
        }
        assertEquals(List.of("dirxjdiscover.home", "java.vm.info", "java.vm.name", "java.vm.vendor", "java.vm.version"), //NOI18N
                     preferred);
        later(() -> {
            table.setRowSelectionInterval(0, 0);
            // A double click (click count 2) on a row shows its value in an information message.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        assertEquals(home.toString(), closeMessage(JOptionPane.INFORMATION_MESSAGE));

        // The label is cleared after the GC click, and polling for " MB" again shows that it was
        // refreshed.
        JLabel heap = find(about, JLabel.class, l -> l.getText() != null && l.getText().endsWith(" MB")); //NOI18N
        click(about, BundleUtil.getString(AboutDialog.class, "AboutInfoPage.forceGCButton.text")); //NOI18N
        edt(() -> heap.setText(""));
        until(() -> heap.getText().endsWith(" MB")); //NOI18N
        click(about, OK);
    }

    /** Runs the action's own actionPerformed later, then chooses the profile in its dialog; returns the list. */
    private static List<String> selectProfile(String name) throws Exception {
        later(() -> SystemAction.<SelectProfileAction>getSingleton(SelectProfileAction.class)
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
        SelectProfileDialog dialog = await(SelectProfileDialog.class, d -> true);
        JComboBox<?> combo = find(dialog, JComboBox.class, c -> true);
        List<String> names = onEdt(() -> {
            List<String> all = new ArrayList<>();
            for (int i = 0; i < combo.getItemCount(); i++) {
                all.add((String) combo.getItemAt(i));
            }
            combo.setSelectedItem(name);
            return all;
        });
        click(dialog, "OK"); //NOI18N
        return names;
    }

    private static OptionsDialog openOptions() throws Exception {
        later(() -> SystemAction.<OptionsAction>getSingleton(OptionsAction.class)
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
        return await(OptionsDialog.class, d -> true);
    }

    /** Chooses the file in the showing file chooser as its approve button does. */
    private static void choose(Path file) throws Exception {
        // Selecting and approving directly replaces typing. Run later because the chooser blocks
        // until it closes.
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        later(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
    }

    /** Fills the showing change password dialog (without old password when null) and presses Enter (its OK). */
    private static void enterPasswords(String oldPassword, String newPassword) throws Exception {
        JBaseDialog dialog = await(JBaseDialog.class,
                d -> d.getTitle().equals(DIALOGS.getString("SecurityPanel.ChangePasswordDialog.Form.title"))); //NOI18N
        edt(() -> {
            List<JPasswordField> fields = new ArrayList<>();
            // This relies on the visible fields coming in the order old, new, repeat. The old
            // field is skipped when no old password is given.
            find(dialog, JPasswordField.class, f -> f.isVisible() && fields.add(f) && false); // collects, finds none
            int i = 0;
            if (oldPassword != null) {
                fields.get(i++).setText(oldPassword);
            }
            fields.get(i++).setText(newPassword);
            fields.get(i).setText(newPassword);
        });
        AbstractButton enter = onEdt(() -> dialog.getRootPane().getDefaultButton()); // also when shown again
        assertNotNull(enter);
        later(enter::doClick);
    }

    /** Types the text into the field of the showing option pane and presses its OK. */
    private static void answer(Class<? extends JTextField> type, String text) throws Exception {
        JOptionPane pane = await(JOptionPane.class,
                p -> (type == JPasswordField.class) == (find(p, JPasswordField.class, f -> true) != null));
        edt(() -> find(pane, type, f -> true).setText(text));
        click(pane, UIManager.getString("OptionPane.okButtonText")); //NOI18N
    }

    /** Closes the showing message of the type with its OK button and returns the message. */
    private static String closeMessage(int messageType) throws Exception {
        JOptionPane pane = await(JOptionPane.class, p -> p.getMessageType() == messageType);
        // Read before the pane is closed.
        String message = String.valueOf(pane.getMessage());
        click(pane, UIManager.getString("OptionPane.okButtonText")); //NOI18N
        return message;
    }

    private static List<String> aliases(JList<?> list) throws Exception {
        return onEdt(() -> {
            List<String> aliases = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // The model holds CertItem elements; only their aliases are compared.
                aliases.add(((SecurityPanel.CertItem) list.getModel().getElementAt(i)).getAlias());
            }
            return aliases;
        });
    }

    private static X509Certificate[] jdkCertificates() throws Exception {
        // The JDK's own trust store; "changeit" is its well-known default password.
        Path cacerts = Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"); //NOI18N
        KeyStore jdk = KeyStore.getInstance(cacerts.toFile(), "changeit".toCharArray()); //NOI18N
        List<String> aliases = Collections.list(jdk.aliases());
        Collections.sort(aliases);
        return new X509Certificate[] {
            (X509Certificate) jdk.getCertificate(aliases.get(0)), (X509Certificate) jdk.getCertificate(aliases.get(1))
        };
    }

    /** The button whose text is the text or the dialogs bundle text of that key. */
    private static AbstractButton button(Container root, String textOrKey) {
        // Text that is no key of the bundle is used as is, as with "..." or OK.
        String text = DIALOGS.containsKey(textOrKey) ? DIALOGS.getString(textOrKey) : textOrKey;
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        assertNotNull(button, text);
        return button;
    }

    /** Clicks the button later (it may open a modal dialog) and waits for the events queued so far. */
    private static void click(Container root, String textOrKey) throws Exception {
        // Looked up on the event thread. The click runs later so a modal dialog it opens does not
        // block the test thread.
        AbstractButton button = onEdt(() -> button(root, textOrKey));
        later(button::doClick);
    }

    private static void later(Runnable runnable) throws Exception {
        EventQueue.invokeLater(runnable);
        flushEdt();
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 tries 50 ms apart, about 10 s. The final assertion reports a condition that
        // never came true.
        for (int i = 0; i < 200 && !onEdt(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(onEdt(condition));
    }
}
