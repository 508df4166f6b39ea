/*
 * Runs one program whose user folder lists three modules. lifecycle has an installer class and a
 * help set named in its manifest. xmlhelp has a help set named only in installedModules.xml.
 * missing has no jar at all. The ordered tests check context help through F1 and help buttons,
 * module restore and class loading, the exception dialog for uncaught event-thread errors, and
 * exit, first vetoed by the module and then carried through. TestModule records installer calls in
 * a shared list that later tests compare in full, so the order annotation matters, and the
 * successful exit must come last.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.help.CSH;
import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.api.modules.ModuleInstall;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;
import siemens.DirXjdiscover.core.actions.OptionsAction;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Help, modules, errors and exit, in one program started with modules
 * listed in the user folder, one of them missing; the exit runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleJobTest {

    /**
     * Help IDs mapped by the .jhm files of the lifecycle and xmlhelp test modules.
     */
    private static final String MODULE_HELP_ID = "lifecycle.module"; //NOI18N
    private static final String XML_HELP_ID = "lifecycle.xmlhelp"; //NOI18N

    private static JFrame frame;

    /** The module installer named by the test module's manifest; it records its calls. */
    public static class TestModule extends ModuleInstall {
        /**
         * The copy-on-write list and the volatile flag let the test thread read and set what the
         * program's installer calls see and write.
         */
        static final List<String> CALLS = new CopyOnWriteArrayList<>();
        /**
         * The value that closing returns; moduleVetoStopsExit sets it to false to veto the exit.
         */
        static volatile boolean allowClose = true;

        @Override
        public void restored() {
            CALLS.add("restored"); //NOI18N
        }

        @Override
        public boolean closing() {
            CALLS.add("closing"); //NOI18N
            return allowClose;
        }

        @Override
        public void close() {
            CALLS.add("close"); //NOI18N
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // installModule runs as the UserDirSetup before App.run, so the modules are in place when
        // the program loads them.
        frame = AppTestSupport.start(null, LifecycleJobTest::installModule);
    }

    /**
     * Installs a module with an installer and a help set in the user folder, a module whose help set is named only
     * by installedModules.xml, and a module whose jar is missing.
     */
    private static void installModule(Path userDir) throws Exception {
        // lifecycle.jar names TestModule as its installer and sets its help set and help file in
        // the manifest, then carries a help set, a map and a page. Each writeModule call rewrites
        // installedModules.xml with only its own module, which is why the full list is written
        // last.
        AppTestSupport.writeModule(userDir, "lifecycle", Map.of(ModuleDescription.TAG_MAIN, TestModule.class.getName(), //NOI18N
                ModuleDescription.TAG_HELP_SET, "LifecycleHelp", ModuleDescription.TAG_HELP_FILE, "lifecycle.jar"), //NOI18N
            "LifecycleHelp.hs", "<helpset version=\"2.0\"><title>Lifecycle</title>" //NOI18N
                + "<maps><mapref location=\"lifecycle.jhm\"/></maps></helpset>", //NOI18N
            "lifecycle.jhm", "<map version=\"2.0\"><mapID target=\"" + MODULE_HELP_ID //NOI18N
                + "\" url=\"lifecycle.html\"/></map>", //NOI18N
            "lifecycle.html", "<html><body>Lifecycle module</body></html>"); //NOI18N
        // xmlhelp gets no extra manifest attributes, so its manifest names no help set.
        AppTestSupport.writeModule(userDir, "xmlhelp", Map.of(), //NOI18N
            "XmlHelp.hs", "<helpset version=\"2.0\"><title>Xml</title>" //NOI18N
                + "<maps><mapref location=\"xmlhelp.jhm\"/></maps></helpset>", //NOI18N
            "xmlhelp.jhm", "<map version=\"2.0\"><mapID target=\"" + XML_HELP_ID + "\" url=\"xmlhelp.html\"/></map>", //NOI18N
            "xmlhelp.html", "<html><body>Xml module</body></html>"); //NOI18N
        // This overwrite is the list the program reads. It names all three modules, gives xmlhelp
        // its help set only through the helpSets attribute, and lists missing.jar, which is never
        // written.
        Files.writeString(userDir.resolve("modules/installedModules.xml"), "<modules>" //NOI18N
            + "<module codenamebase=\"lifecycle\" base=\"user\" url=\"lifecycle.jar\"/>" //NOI18N
            + "<module codenamebase=\"xmlhelp\" base=\"user\" url=\"xmlhelp.jar\" helpSets=\"XmlHelp\"/>" //NOI18N
            + "<module codenamebase=\"missing\" base=\"user\" url=\"missing.jar\"/></modules>"); //NOI18N
    }

    /** Waits up to 10 s until the showing help window displays the help ID; returns the ID it displays last. */
    private static String awaitHelpId(String expected) throws Exception {
        // Polls every 100 ms for at most 100 rounds. Each round reads the current ID of the first
        // showing window that holds a JHelp with an ID, so a mismatch shows up in the assertion as
        // the last ID seen, or null.
        String id = null;
        for (int i = 0; i < 100 && !expected.equals(id); i++) {
            Thread.sleep(100);
            id = AppTestSupport.onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    JHelp help = window.isShowing() ? AppTestSupport.find(window, JHelp.class, h -> true) : null;
                    if (help != null && help.getModel().getCurrentID() != null) {
                        return help.getModel().getCurrentID().id;
                    }
                }
                return null;
            });
        }
        return id;
    }

    /**
     * Presses F1 in the main window: runs its root pane's F1 binding, later on the event thread (the first help
     * shows a modal loading dialog).
     */
    private static void pressF1() {
        // If this ran through invokeAndWait, the test thread would be held until the modal loading
        // dialog closed; invokeLater keeps it free to poll.
        EventQueue.invokeLater(() -> {
            JRootPane root = frame.getRootPane();
            root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
                .actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
        });
    }

    @Test
    @Order(1)
    void f1ShowsHelpOfFocusedPanelAndOfOpenMenuAfterLoadingDialog() throws Exception {
        // Records every window opened during the first F1, because the loading dialog can be gone
        // again before the test looks for it.
        List<Window> opened = new CopyOnWriteArrayList<>();
        AWTEventListener listener = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED) {
                opened.add(((WindowEvent) e).getWindow());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        JTree tree = AppTestSupport.onEdt(() -> AppTestSupport.find(frame, JTree.class, Component::isShowing));
        AppTestSupport.edt(tree::requestFocusInWindow);
        // Waits up to about 5 s for the tree to own the focus, since F1 shows the help of the
        // focused panel.
        for (int i = 0; i < 50 && !AppTestSupport.onEdt(tree::isFocusOwner); i++) {
            Thread.sleep(100);
        }
        pressF1();

        // The help ID derived from TreePanel must be displayed. The loading dialog is then
        // recognised among the opened windows by its label text from the bundle of JavaHelpBroker.
        String treeHelp = new HelpCtx(TreePanel.class).getHelpID();
        assertEquals(treeHelp, awaitHelpId(treeHelp));
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        String loading = BundleUtil.getString(JavaHelpBroker.class, "JavaHelpBroker.information"); //NOI18N
        assertTrue(opened.stream().anyMatch(w -> w instanceof JDialog dialog
                && AppTestSupport.find(dialog, JLabel.class, l -> loading.equals(l.getText())) != null));

        // F1 while the personal menu is open shows the help of the selected item
        String optionsHelp = new HelpCtx(OptionsAction.class).getHelpID();
        // Opens the personal menu and selects the item whose context help ID is that of
        // OptionsAction, as arrow keys would, so that F1 takes the ID from the menu selection
        // instead of the focused panel.
        AppTestSupport.edt(() -> {
            AppTestSupport.find(frame, PersonalMenuButton.class, b -> true).doClick();
            MenuElement popup = MenuSelectionManager.defaultManager().getSelectedPath()[0];
            JMenuItem options = AppTestSupport.find((JPopupMenu) popup, JMenuItem.class,
                    item -> optionsHelp.equals(CSH.getHelpIDString(item)));
            MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {popup, options});
        });
        pressF1();
        assertEquals(optionsHelp, awaitHelpId(optionsHelp));
        // Closes the personal menu again so later tests start without an open popup.
        AppTestSupport.edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    @Order(2)
    void moduleIsRestoredJoinsClassLoaderAndAddsItsHelpSet() throws Exception {
        // restored must have run exactly once and nothing else yet, and the module without a jar
        // must not have kept this installer from running.
        assertEquals(List.of("restored"), TestModule.CALLS); //NOI18N
        // The module's map file must be reachable through the program's system class loader, which
        // shows the module jar joined it.
        assertNotNull(TopManager.getDefault().systemClassLoader().getResource("lifecycle.jhm")); //NOI18N

        // a help button for the module's help ID shows the module's page
        JButton button = new JButton();
        // The button is clicked later on the event thread for the same reason as pressF1, so the
        // help window can be polled while it opens.
        TopManager.getDefault().getJavaHelp().enableHelpOnButton(button, new HelpCtx(MODULE_HELP_ID));
        EventQueue.invokeLater(button::doClick);
        assertEquals(MODULE_HELP_ID, awaitHelpId(MODULE_HELP_ID));

        // the help set that installedModules.xml names, while its module's manifest names none, is added too
        JButton xmlButton = new JButton();
        TopManager.getDefault().getJavaHelp().enableHelpOnButton(xmlButton, new HelpCtx(XML_HELP_ID));
        EventQueue.invokeLater(xmlButton::doClick);
        assertEquals(XML_HELP_ID, awaitHelpId(XML_HELP_ID));
    }

    @Test
    @Order(3)
    void uncaughtExceptionsOpenExceptionDialogButSwingGlitchIsIgnored() throws Exception {
        // The glitch has a stack of BasicTabbedPaneUI.getTabBounds called from the focus-lost
        // handler, a case the dialog must ignore. The two real failures queued after it must end
        // up in a single exception dialog that steps through them.
        ArrayIndexOutOfBoundsException glitch = new ArrayIndexOutOfBoundsException();
        glitch.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("javax.swing.plaf.basic.BasicTabbedPaneUI", "getTabBounds", null, 1), //NOI18N
            new StackTraceElement("javax.swing.plaf.basic.BasicTabbedPaneUI", "getTabBounds", null, 2), //NOI18N
            new StackTraceElement("javax.swing.plaf.basic.BasicTabbedPaneUI$Handler", "focusLost", null, 3)}); //NOI18N
        EventQueue.invokeLater(() -> {
            throw glitch;
        });
        EventQueue.invokeLater(() -> {
            throw new IllegalStateException("first failure"); //NOI18N
        });
        EventQueue.invokeLater(() -> {
            throw new IllegalArgumentException("second failure"); //NOI18N
        });
        // await polls the showing windows for the dialog, and flushEdt gives the second failure
        // time to reach the dialog.
        ExceptionDialog shown = AppTestSupport.await(ExceptionDialog.class, d -> true);
        AppTestSupport.flushEdt();
        JTextArea details = AppTestSupport.find(shown, JTextArea.class, t -> true);
        // Buttons are found by their localised bundle texts rather than by field access.
        AbstractButton next = button(shown, ExceptionDialog.class, "ExceptionDialog.nextButton.text"); //NOI18N

        AbstractButton show = button(shown, ExceptionDialog.class, "ExceptionDialog.showHideButton.show.text"); //NOI18N
        AppTestSupport.edt(show::doClick);
        assertTrue(AppTestSupport.onEdt(details::isShowing));
        // The details start with the first real failure's text and include its stack lines, which
        // shows the glitch queued before it was skipped.
        assertTrue(details.getText().startsWith("java.lang.IllegalStateException: first failure")); //NOI18N
        assertTrue(details.getText().contains("\tat "), details.getText()); //NOI18N
        assertTrue(AppTestSupport.onEdt(next::isEnabled));
        // Next moves to the second failure and, since that is the last one, disables itself.
        AppTestSupport.edt(next::doClick);
        assertTrue(details.getText().startsWith("java.lang.IllegalArgumentException: second failure")); //NOI18N
        assertFalse(AppTestSupport.onEdt(next::isEnabled));
        // The OK button's text comes from the JBaseDialog bundle; clicking it must close the
        // dialog.
        AppTestSupport.edt(() -> button(shown, JBaseDialog.class, "JBaseDialog.okButton.text").doClick()); //NOI18N
        assertFalse(AppTestSupport.onEdt(shown::isShowing));
    }

    private static AbstractButton button(JDialog dialog, Class<?> bundleOwner, String textKey) {
        String text = BundleUtil.getString(bundleOwner, textKey);
        return AppTestSupport.find(dialog, AbstractButton.class, b -> text.equals(b.getText()));
    }

    @Test
    @Order(4)
    void moduleVetoStopsExit() throws Exception {
        // With the flag false, closing() vetoes the exit. The finally block resets the flag so
        // that the last test can exit.
        TestModule.allowClose = false;
        try {
            // exit returns false when the call never reached System.exit.
            assertFalse(AppTestSupport.exit());
        }
        finally {
            TestModule.allowClose = true;
        }
        // closing ran but close did not, and the main window stays open.
        assertEquals(List.of("restored", "closing"), TestModule.CALLS); //NOI18N
        assertTrue(AppTestSupport.onEdt(frame::isShowing));
    }

    @Test
    @Order(5)
    void exitClosesModulesSavesSettingsAndEnds() throws Exception {
        // These new bounds must be what the exit writes into the MainWindow settings.
        AppTestSupport.edt(() -> frame.setBounds(new Rectangle(120, 60, 880, 610)));

        // true means the exit went through to System.exit, which the security manager set by
        // AppTestSupport.exit refused.
        assertTrue(AppTestSupport.exit());

        // close must have run during the exit, and the settings files must hold the new bounds and
        // the profile's active view group.
        assertTrue(TestModule.CALLS.contains("close"), TestModule.CALLS.toString()); //NOI18N
        Path settings = AppTestSupport.userDir.resolve("settings"); //NOI18N
        assertTrue(Files.readString(settings.resolve("MainWindow.properties")) //NOI18N
                        .contains("Bounds=120,60,880,610")); //NOI18N
        assertTrue(Files.readString(settings.resolve("profile/Views.properties")) //NOI18N
                        .contains("activeViewGroup=")); //NOI18N
    }
}
