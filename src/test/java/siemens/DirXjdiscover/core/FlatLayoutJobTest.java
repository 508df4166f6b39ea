/*
 * Starts the program once for the whole class in the flat layout. Its user folder holds a copy of
 * the default profile named Other, whose tree panel gains a list tab, and a user setting that
 * makes this copy the active profile. Every test drives the one shared main window through the
 * event-thread helpers of AppTestSupport: it selects views in the views bar, rows in the tree and
 * items in the popup menus, then checks the resulting models and components. The tests do not
 * reset the window between them, so each test that depends on a view selects that view first.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static siemens.DirXjdiscover.core.AppTestSupport.edt;
import static siemens.DirXjdiscover.core.AppTestSupport.find;
import static siemens.DirXjdiscover.core.AppTestSupport.flushEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.menuItems;
import static siemens.DirXjdiscover.core.AppTestSupport.onEdt;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoForwardAction;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;
import siemens.DirXjdiscover.core.outlook.FlatOutlookBar;
import siemens.DirXjdiscover.core.outlook.GroupIconView;
import siemens.DirXjdiscover.core.panels.FlatTitlePanel;
import siemens.DirXjdiscover.core.panels.FlatViewPanel;
import siemens.DirXjdiscover.core.panels.ListPanel;
import siemens.DirXjdiscover.core.panels.PropertiesPanel;
import siemens.DirXjdiscover.core.panels.SplitPanel;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * The flat layout (default theme), started with the user setting {@code activeProfile} (a profile whose
 * tree has a list tab beside it): that fallback, the views bar, the view area, the history, the personal
 * and node menus and the status in the title bar.
 */
class FlatLayoutJobTest {

    /**
     * The main window returned by AppTestSupport.start, shared by all tests of the class.
     */
    private static JFrame frame;

    @BeforeAll
    static void startProgram() throws Exception {
        // A null theme leaves the Appearance settings unwritten, so the default theme and with it
        // the flat layout applies.
        frame = AppTestSupport.start(null, dir -> {
            AppTestSupport.writeProfileCopy(dir, "other.xml", "Other"); //NOI18N
            Path other = dir.resolve("profiles/other.xml"); //NOI18N
            // Inserts a simple list panel right after the closing tree panel tag of the copied
            // profile. This is the list tab beside the tree that the node menu test selects at
            // index 1.
            Files.writeString(other, Files.readString(other).replace("</treePanel>", "</treePanel>" //NOI18N
                + "<simpleListPanel name=\"tabList\" displayName=\"Tab List\"><node name=\"none\"/></simpleListPanel>")); //NOI18N
            // No profile argument is passed to start, so the window can only open Other through
            // this activeProfile setting.
            AppTestSupport.writeUserSettings(dir, "DirXjdiscover", "activeProfile=other.xml"); //NOI18N
        });
    }

    @Test
    void startOpensTheActiveProfileOfTheUserSettings() throws Exception {
        assertEquals("other.xml", Profile.getActive().getFileName()); //NOI18N
        String title = onEdt(frame::getTitle);
        // The title must carry both the application name and the display name written by
        // writeProfileCopy, which shows that the copy was opened and not the default profile.
        assertTrue(title.contains(TopManager.getDefault().getAppName()) && title.contains("Other"), title); //NOI18N
    }

    @Test
    void viewsBarActivatesViewsRemembersThemAndCollapses() throws Exception {
        FlatOutlookBar bar = onEdt(() -> find(frame, FlatOutlookBar.class, c -> true));
        // Before any view is clicked, the first tab of the views bar must be titled Main.
        assertEquals("Main", onEdt(() -> find(bar, JTabbedPane.class, t -> true).getTitleAt(0))); //NOI18N
        clickView("lists"); //NOI18N
        assertEquals("lists", Profile.getActive().getViews().getActiveView().getName()); //NOI18N

        // closing and opening the profile writes and reads the active views
        onEdt(() -> {
            // Reopening the same profile file while it is active exercises the write on close and
            // the read on open.
            TopManager.getDefault().getProfileManager().openProfile("other.xml"); //NOI18N
            return null;
        });
        flushEdt();
        // Both the Views model and the selection in the views list must still point at lists after
        // the reopen.
        assertEquals("lists", Profile.getActive().getViews().getActiveView().getName()); //NOI18N
        assertEquals("lists", onEdt(() -> viewsList().getSelectedValue().getName())); //NOI18N

        // The action is a singleton, so its boolean state is the one switched by both the collapse
        // button and the personal menu item.
        ViewsBarAction action = SystemAction.getSingleton(ViewsBarAction.class);
        // The collapse button is found by its tool tip text. Validating the frame afterwards lays
        // it out again, so the width of the bar reflects the new state before it is read.
        edt(() -> find(frame, JButton.class, b -> "Collapse".equals(b.getToolTipText())).doClick()); //NOI18N
        edt(frame::validate);
        assertFalse(action.getBooleanState());
        // When collapsed, the bar must be exactly as wide as the look-and-feel value
        // outlookBar.collapsed.size, and the showing group icon view must still get its full
        // preferred width.
        assertEquals(UIManager.getInt("outlookBar.collapsed.size"), onEdt(bar::getWidth)); //NOI18N
        GroupIconView icons = onEdt(() -> find(bar, GroupIconView.class, Component::isShowing));
        assertTrue(onEdt(() -> icons.getWidth() >= icons.getPreferredSize().width), "icons cut off");
        // The personal menu item carries the action's own name as its text, so clicking it toggles
        // the same action back to expanded, and the bar takes the outlookBar.expanded.size width.
        personalMenu((String) action.getValue(SystemAction.NAME));
        edt(frame::validate);
        assertTrue(action.getBooleanState());
        assertEquals(UIManager.getInt("outlookBar.expanded.size"), onEdt(bar::getWidth)); //NOI18N
    }

    @Test
    void viewAreaBuildsThePanelTreeFollowsListentoAndReusesViews() throws Exception {
        clickView("explorer"); //NOI18N
        FlatViewPanel viewPanel = onEdt(() -> find(frame, FlatViewPanel.class, c -> true));
        // The first top component of the explorer view area must be a split panel that contains a
        // properties panel.
        TopComponent explorer = onEdt(() -> viewPanel.getTopComponents()[0]);
        assertTrue(explorer instanceof SplitPanel);
        assertNotNull(find(explorer, PropertiesPanel.class, c -> true));
        // Selecting groups in the tree must make the list panel take groups as its root.
        select(find(explorer, JTree.class, c -> true), "groups"); //NOI18N
        assertEquals("groups", find(explorer, ListPanel.class, c -> true).getRoot().getName()); //NOI18N

        // The title panel shows the view's display name as its title and the view group's name as
        // its subtitle, and its title follows a view change.
        FlatTitlePanel title = find(viewPanel, FlatTitlePanel.class, c -> true);
        assertEquals("Explorer", onEdt(title::getTitle)); //NOI18N
        assertEquals("Main", onEdt(title::getSubtitle)); //NOI18N
        clickView("lists"); //NOI18N
        assertEquals("Lists", onEdt(title::getTitle)); //NOI18N
        clickView("explorer"); //NOI18N
        // Returning to explorer must reuse the same top component instance rather than build a new
        // one.
        assertSame(explorer, onEdt(() -> viewPanel.getTopComponents()[0]));
    }

    @Test
    void goBackWithItsKeyAndGoForwardFromTheMenu() throws Exception {
        clickView("explorer"); //NOI18N
        // The isShowing filter picks the tree panel of the current view over any hidden tree panel
        // in the window.
        JTree tree = onEdt(() -> find(find(frame, TreePanel.class, Component::isShowing), JTree.class, c -> true));
        edt(tree::requestFocusInWindow);
        // Selecting alice and then groups records two history steps; select pauses between the two
        // selections so that each counts as a step of its own.
        select(tree, "alice"); //NOI18N
        select(tree, "groups"); //NOI18N

        // Alt+Left pressed on the tree must go back one step, from groups to alice.
        edt(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                  InputEvent.ALT_DOWN_MASK, KeyEvent.VK_LEFT,
                                                  KeyEvent.CHAR_UNDEFINED)));
        flushEdt();
        assertEquals("alice", selected(tree)); //NOI18N
        GoForwardAction forward = SystemAction.getSingleton(GoForwardAction.class);
        // Forward is reached through the personal menu by the action's name and must restore
        // groups.
        personalMenu((String) forward.getValue(SystemAction.NAME));
        assertEquals("groups", selected(tree)); //NOI18N
    }

    @Test
    void personalAndNodeMenusReachEveryActionAndFollowItsState() throws Exception {
        clickView("explorer"); //NOI18N
        List<String> nodeMenu = new ArrayList<>();
        NodeMenuPanel nodeMenuPanel = onEdt(() -> find(frame, NodeMenuPanel.class, Component::isShowing));
        menuItems(nodeMenuPanel).forEach(item -> nodeMenu.add(item.getText()));
        // The node menu must hold the history actions as well as Expand All and Collapse All.
        assertTrue(nodeMenu.containsAll(List.of("Back", "Forward", "Home", "Expand All", "Collapse All")), //NOI18N
                   nodeMenu.toString());
        // with the list tab beside the tree selected, Expand All and Collapse All do nothing
        JTabbedPane tabs = onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class,
            find(frame, TreePanel.class, Component::isShowing)));
        // Index 1 is the list tab added in startProgram, so Expand All and Collapse All are
        // clicked while no tree is shown. Index 0 then brings the tree back for the tests that
        // follow.
        edt(() -> tabs.setSelectedIndex(1));
        AppTestSupport.clickMenuItem(nodeMenuPanel, "Expand All"); //NOI18N
        AppTestSupport.clickMenuItem(nodeMenuPanel, "Collapse All"); //NOI18N
        edt(() -> tabs.setSelectedIndex(0));

        List<JMenuItem> items = menuItems(onEdt(() -> find(frame, PersonalMenuButton.class, c -> true)));
        List<String> texts = new ArrayList<>();
        items.forEach(item -> texts.add(item.getText()));
        // The personal menu must reach every name that menuActionNames returns.
        assertTrue(texts.containsAll(AppTestSupport.menuActionNames()), texts.toString());

        // the Views sub-menu lists the view groups and their views
        JMenu views = (JMenu) items.get(texts.indexOf("Views")); //NOI18N
        // The popup of the Views sub-menu is made visible before its items are used. Item 2 of the
        // first view group menu must activate the view welcome.
        edt(() -> views.setPopupMenuVisible(true));
        JMenu group = (JMenu) views.getItem(0);
        edt(() -> group.getItem(2).doClick());
        // Clearing the selected path closes the menus opened above.
        edt(MenuSelectionManager.defaultManager()::clearSelectedPath);
        assertEquals("welcome", Profile.getActive().getViews().getActiveView().getName()); //NOI18N

        // Flipping the enabled flag of GoBackAction must show at once on its personal menu item.
        // The original flag is restored afterwards so that the history does not stay altered for
        // the other tests.
        GoBackAction back = SystemAction.getSingleton(GoBackAction.class);
        JMenuItem backItem = items.get(texts.indexOf(back.getValue(SystemAction.NAME)));
        boolean enabled = back.isEnabled();
        edt(() -> back.setEnabled(!enabled));
        assertEquals(!enabled, backItem.isEnabled());
        edt(() -> back.setEnabled(enabled));
    }

    @Test
    void titleBarShowsStatusTextsAndTheMemoryMonitor() throws Exception {
        clickView("explorer"); //NOI18N
        // Selecting users must put the text 3 objects into a label of the flat status bar shown in
        // the title area.
        select(onEdt(() -> find(find(frame, TreePanel.class, Component::isShowing), JTree.class, c -> true)),
               "users"); //NOI18N
        StatusBar.FlatStatusBar status = onEdt(() -> find(frame, StatusBar.FlatStatusBar.class, Component::isShowing));
        assertNotNull(find(status, JLabel.class, l -> "3 objects".equals(l.getText()))); //NOI18N

        // A status text set through TopManager must appear in a label of the same status bar.
        edt(() -> TopManager.getDefault().setStatusText("Working")); //NOI18N
        assertNotNull(find(status, JLabel.class, l -> "Working".equals(l.getText()))); //NOI18N
        // Installing the memory monitor on the event thread must add a showing MemoryMonitor to
        // that status bar.
        edt(MemoryMonitor::install);
        assertTrue(onEdt(() -> find(status, MemoryMonitor.class, Component::isShowing) != null));
    }

    /** The list of views of the showing view group in the views bar. */
    private static JList<Node> viewsList() {
        // find returns the raw JList type, so the unchecked assignment narrows it to a list of
        // nodes.
        @SuppressWarnings("unchecked")
        JList<Node> list = find(find(frame, GroupIconView.class, Component::isShowing), JList.class, l -> true);
        return list;
    }

    /** Selects a view in the views bar, as a click does. */
    private static void clickView(String name) throws Exception {
        edt(() -> {
            JList<Node> list = viewsList();
            // Views are matched by node name; if two views share a name, the later one is selected
            // because the loop does not stop at the first match.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (name.equals(list.getModel().getElementAt(i).getName())) {
                    // Setting the selected index stands in for a click. The flush afterwards lets
                    // the view switch that the selection starts finish on the event thread.
                    list.setSelectedIndex(i);
                }
            }
        });
        flushEdt();
    }

    /** Selects the visible tree row of the node, as a click does. */
    private static void select(JTree tree, String name) throws Exception {
        edt(() -> {
            // Only rows that are currently visible can be chosen, so a node under a collapsed
            // parent is never found.
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (name.equals(((Node) tree.getPathForRow(row).getLastPathComponent()).getName())) {
                    tree.setSelectionRow(row);
                }
            }
        });
        Thread.sleep(300); // one click records two history items within 200 ms; clicks are further apart
        flushEdt();
    }

    private static String selected(JTree tree) throws Exception {
        // Returns the name of the node at the end of the current selection path.
        return onEdt(() -> ((Node) tree.getSelectionPath().getLastPathComponent()).getName());
    }

    /** Opens the personal menu and clicks the item. */
    private static void personalMenu(String text) throws Exception {
        AppTestSupport.clickMenuItem(onEdt(() -> find(frame, PersonalMenuButton.class, c -> true)), text);
    }
}
