/*
 * Starts the program once with the default profile, adds a Folder node below the tree's "users"
 * node, and then drives each panel as a user would. It selects tree paths and table rows, fires
 * hyperlink events and clicks buttons and menu items, then checks activated nodes, status line
 * text, page text and property values. The tests share the static frame, the tree root and FOLDER,
 * so the @Order numbers matter: the list test's refresh gives FOLDER a child, and the last test
 * relies on the explorer view the test before it shows. Actions that open a modal option pane are
 * queued with invokeLater, which leaves the test thread free to wait for the dialog and close it
 * through clickOption.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static siemens.DirXjdiscover.core.AppTestSupport.edt;
import static siemens.DirXjdiscover.core.AppTestSupport.find;
import static siemens.DirXjdiscover.core.AppTestSupport.flushEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.onEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.showView;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import siemens.DirXjdiscover.api.actions.GoHomeAction;
import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.core.panels.HtmlPanel;
import siemens.DirXjdiscover.core.panels.IconPanel;
import siemens.DirXjdiscover.core.panels.ListPanel;
import siemens.DirXjdiscover.core.panels.PropertiesPanel;
import siemens.DirXjdiscover.core.panels.SimpleListPanel;
import siemens.DirXjdiscover.core.panels.TreePanel;
import siemens.DirXjdiscover.core.panels.nodes.ListPanelNode;

/**
 * The panels of the default profile, through the started program: the tree panel, the list panel, the simple
 * list and icon panels, the HTML panel and the properties panel, plus the
 * editing protocol of the properties panel (Edit, wrong input disables Save, Reset ends editing).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PanelJobTest {

    /**
     * Main window of the started program; panel() and nodeMenu() search their components in it,
     * and GoHomeAction gets it as the event source.
     */
    private static JFrame frame;

    /** The tree panel's root, the "Directory" node of the profile. */
    private static Node directory;

    /** A node added below "Users": a number property, its own help, a refresh that loads a child. */
    private static final Folder FOLDER = new Folder();

    @BeforeAll
    static void startProgram() throws Exception {
        frame = AppTestSupport.start(null);
        showView("explorer"); //NOI18N
        directory = panel(TreePanel.class).getRoot();
        // Added once for all tests; it becomes row index 3 of the users list, which the
        // editing-protocol test relies on.
        edt(() -> directory.getChild("users").addChild(FOLDER)); //NOI18N
        flushEdt();
    }

    @Test
    @Order(4)
    void treePanelActivatesSelectionAndExpandsAllFromNodeMenu() throws Exception {
        TreePanel treePanel = panel(TreePanel.class);
        JTree tree = find(treePanel, JTree.class, t -> true);

        assertEquals("nodes", directory.getName()); // root visible: the node itself, not its first child //NOI18N
        assertEquals(TreeSelectionModel.SINGLE_TREE_SELECTION, tree.getSelectionModel().getSelectionMode());
        assertTrue(tree.isLargeModel());
        assertTrue(onEdt(() -> tree.isExpanded(0))); // auto expand
        assertEquals("users", treePanel.getActivatedNodes()[0].getName()); //NOI18N
        select(tree, directory.getChild("groups")); //NOI18N
        assertEquals("groups", treePanel.getActivatedNodes()[0].getName()); //NOI18N

        // The row counts reflect the tree before the list test's refresh adds a child to FOLDER,
        // so this test must keep the lowest order.
        nodeMenu("Expand All"); //NOI18N
        assertEquals(8, onEdt(tree::getRowCount));
        nodeMenu("Collapse All"); //NOI18N
        assertEquals(2, onEdt(tree::getRowCount));
        assertNotNull(treePanel.getCookie(RefreshCookie.class));
    }

    @Test
    @Order(5)
    void listPanelCountsSelectsAllRefreshesAndHidesIfEmpty() throws Exception {
        JTree tree = find(panel(TreePanel.class), JTree.class, t -> true);
        ListPanel list = panel(ListPanel.class);
        JTable table = find(list, JTable.class, t -> true);

        // Selecting "users" fills the list panel, and the status line counts its children, FOLDER
        // included.
        select(tree, directory.getChild("users")); //NOI18N
        assertEquals("4 objects", TopComponent.getStatusLabelState()); //NOI18N
        // Selecting table rows 0 and 1 activates two nodes and appends the selected count to the
        // status text.
        edt(() -> table.setRowSelectionInterval(0, 1));
        assertEquals(2, list.getActivatedNodes().length);
        assertEquals("4 objects, 2 selected", TopComponent.getStatusLabelState()); //NOI18N
        assertNotNull(find(list, JLabel.class, l -> "4 objects, 2 selected".equals(l.getText()))); // flat counter //NOI18N
        // Select all marks every row, so the selected count equals the object count.
        edt(((SelectAllCookie) list.getCookie(SelectAllCookie.class))::selectAll);
        assertEquals("4 objects, 4 selected", TopComponent.getStatusLabelState()); //NOI18N

        ListPanelNode listNode = (ListPanelNode) list.getConfigNode();
        // The changed config node is set on the panel again to apply hide-if-empty; the block at
        // the end of the test undoes it, so later tests find the list panel visible.
        edt(() -> {
            listNode.setHideIfEmpty(true);
            list.setConfigNode(listNode);
        });
        // FOLDER has no children yet, so with hide-if-empty the list panel disappears.
        select(tree, FOLDER);
        assertFalse(onEdt(list::isVisible));
        // The panel's refresh reaches Folder.refreshChildren, which adds the leaf "item": one
        // object, and the panel shows again.
        edt(((RefreshCookie) list.getCookie(RefreshCookie.class))::refresh);
        flushEdt();
        assertTrue(onEdt(list::isVisible));
        assertEquals("1 objects", TopComponent.getStatusLabelState()); //NOI18N
        edt(() -> {
            listNode.setHideIfEmpty(false);
            list.setConfigNode(listNode);
        });
    }

    @Test
    @Order(6)
    void simpleListAndIconPanelsActivateTheirItems() throws Exception {
        // The lists view holds the simple list of three colours and the icon panel of three
        // shapes.
        showView("lists"); //NOI18N
        SimpleListPanel simpleList = panel(SimpleListPanel.class);
        JList<?> colours = find(simpleList, JList.class, l -> true);
        assertEquals(ListSelectionModel.SINGLE_SELECTION, colours.getSelectionMode());
        // Index 1 is "green"; with one of the three rows selected the status reads "3 objects, 1
        // selected".
        edt(() -> colours.setSelectedIndex(1));
        assertEquals("green", simpleList.getActivatedNodes()[0].getName()); //NOI18N
        assertEquals("3 objects, 1 selected", TopComponent.getStatusLabelState()); //NOI18N
        edt(((SelectAllCookie) simpleList.getCookie(SelectAllCookie.class))::selectAll);
        // Under SINGLE_SELECTION, selectAll leaves only the last index selected, here index 2.
        assertEquals("blue", simpleList.getActivatedNodes()[0].getName()); // single selection keeps the last //NOI18N
        assertNotNull(simpleList.getCookie(RefreshCookie.class));

        IconPanel iconPanel = panel(IconPanel.class);
        JList<?> shapes = find(iconPanel, JList.class, l -> true);
        assertEquals(JList.HORIZONTAL_WRAP, shapes.getLayoutOrientation());
        assertEquals(3, shapes.getModel().getSize());
        // Index 2 is the last of the three shapes.
        edt(() -> shapes.setSelectedIndex(2));
        assertEquals("triangle", iconPanel.getActivatedNodes()[0].getName()); //NOI18N
        assertNotNull(iconPanel.getCookie(RefreshCookie.class));
    }

    @Test
    @Order(7)
    void htmlPanelFollowsLinksAndGoesHome() throws Exception {
        showView("welcome"); //NOI18N
        HtmlPanel html = panel(HtmlPanel.class);
        JEditorPane page = find(html, JEditorPane.class, p -> true);
        // Remembered so that the Back link and GoHomeAction can both be checked against it.
        URL home = html.getPage();
        assertTrue(text(page).contains("No tips are installed")); // if_file_exists: the else part stays //NOI18N
        assertFalse(text(page).contains("Read the tips")); //NOI18N

        // tips.html is resolved against the home URL; the panel then shows its Not Found page.
        activateLink(page, new URL(home, "tips.html")); //NOI18N
        assertTrue(text(page).contains("Not Found")); //NOI18N
        activateLink(page, null); // its Back link
        assertEquals(home.toString(), html.getUri());
        assertTrue(text(page).contains("Welcome to DirX jdiscover")); //NOI18N

        // Leaves the home page again, so the GoHomeAction singleton, fired with the frame as
        // source, has a page to return from.
        activateLink(page, new URL(home, "tips.html")); //NOI18N
        edt(() -> SystemAction.<GoHomeAction>getSingleton(GoHomeAction.class)
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
        assertEquals(home.toString(), html.getUri());
        // Refresh reloads the home page into a new document instance, which assertNotSame checks;
        // the text stays the same.
        Document before = page.getDocument();
        edt(((RefreshCookie) html.getCookie(RefreshCookie.class))::refresh);
        assertNotSame(before, page.getDocument());
        assertTrue(text(page).contains("Welcome to DirX jdiscover")); //NOI18N

        // a page in UTF-8 keeps its characters beyond Latin-1 through the preprocessing
        Path utf8 = Files.writeString(Files.createTempFile("utf8", ".html"), "<html><head><meta http-equiv=" //NOI18N
            + "\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>Gr\u00fc\u00dfe \u20ac</body></html>"); //NOI18N
        // The temp file is loaded through a file: URL like any other link; the second argument
        // prints the page text if the check fails.
        activateLink(page, utf8.toUri().toURL());
        assertTrue(text(page).contains("Gr\u00fc\u00dfe \u20ac"), text(page)); //NOI18N

        URL web = new URL("https://www.siemens.com/"); //NOI18N
        // Activating the web link opens a modal option pane, so the event is fired with
        // invokeLater; a direct call would block until that pane closes.
        EventQueue.invokeLater(() -> page.fireHyperlinkUpdate(
                new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, web, web.toString())));
        clickOption("OptionPane.okButtonText"); //NOI18N
        // After OK, the link's URL string is in the ExClipboard contents.
        assertEquals(web.toString(), ExClipboard.getDefault().getContents(null).getTransferData(DataFlavor.stringFlavor));
    }

    @Test
    @Order(8)
    void propertiesPanelEditsTheFirstActivatedNode() throws Exception {
        // Tests 6 and 7 switched to other views, so the explorer is shown again before the tree
        // and list panels are looked up.
        showView("explorer"); //NOI18N
        TreePanel treePanel = panel(TreePanel.class);
        select(find(treePanel, JTree.class, t -> true), directory.getChild("users")); //NOI18N
        JTable table = find(panel(ListPanel.class), JTable.class, t -> true);
        // Two rows are selected; the properties panel shows only the first activated node, alice
        // in row 0.
        edt(() -> table.setRowSelectionInterval(0, 1));
        PropertiesPanel properties = panel(PropertiesPanel.class);
        Node alice = directory.getChild("users").getChild("alice"); //NOI18N
        assertSame(alice, properties.getActivatedNodes()[0]);
        JTextField displayName = field(properties, "displayName"); //NOI18N
        assertEquals("Alice", displayName.getText()); //NOI18N

        edt(button(properties, "Edit")::doClick); //NOI18N
        assertTrue(properties.isEditing());
        pressOn(treePanel); // the rest of the window asks Save / Discard / Cancel
        // Cancel closes the pane without ending the edit.
        clickOption("OptionPane.cancelButtonText"); //NOI18N
        assertTrue(properties.isEditing());
        edt(() -> displayName.setText("Alicia")); //NOI18N
        // Save writes the field back to the node, so its display name becomes "Alicia" and editing
        // ends.
        edt(button(properties, "Save")::doClick); //NOI18N
        flushEdt();
        assertFalse(properties.isEditing());
        assertEquals("Alicia", alice.getDisplayName()); //NOI18N

        edt(button(properties, "Edit")::doClick); //NOI18N
        edt(() -> displayName.setText("Ally")); //NOI18N
        pressOn(treePanel);
        // Discard (the No button) ends editing and drops "Ally"; the field shows the saved
        // "Alicia" again.
        clickOption("OptionPane.noButtonText"); // discard //NOI18N
        assertFalse(properties.isEditing());
        assertEquals("Alicia", displayName.getText()); //NOI18N
    }

    @Test
    @Order(9)
    void editingProtocolWrongInputDisablesSaveAndResetEndsEditing() throws Exception {
        // The explorer view is still shown from the previous test, so no showView is needed here.
        select(find(panel(TreePanel.class), JTree.class, t -> true), directory.getChild("users")); //NOI18N
        JTable table = find(panel(ListPanel.class), JTable.class, t -> true);
        // Row 3 of the users list is FOLDER, added in startProgram.
        edt(() -> table.setRowSelectionInterval(3, 3));
        PropertiesPanel properties = panel(PropertiesPanel.class);
        assertSame(FOLDER, properties.getActivatedNodes()[0]);
        JButton help = button(properties, "Help"); //NOI18N
        assertTrue(help.isEnabled());
        // The Help button carries the ID from Folder.getHelpCtx as its context-sensitive help ID.
        assertEquals("test.folder", CSH.getHelpIDString(help)); //NOI18N

        edt(button(properties, "Edit")::doClick); //NOI18N
        JButton save = button(properties, "Save"); //NOI18N
        JTextField size = field(properties, "size"); //NOI18N
        // "many" is no int for the size property, so Save stays disabled until the text parses
        // again, as "7" does.
        edt(() -> size.setText("many")); //NOI18N
        assertFalse(save.isEnabled());
        edt(() -> size.setText("7")); //NOI18N
        assertTrue(save.isEnabled());
        edt(() -> size.setText("many")); //NOI18N
        // Reset with invalid text still ends editing and puts back the stored size 0, which was
        // never changed; Save is enabled again afterwards.
        edt(button(properties, "Reset")::doClick); //NOI18N
        flushEdt();
        assertFalse(properties.isEditing());
        assertEquals("0", size.getText()); //NOI18N
        assertTrue(save.isEnabled());
    }

    /** The showing panel of the type in the main window. */
    private static <T extends Component> T panel(Class<T> type) throws Exception {
        // Only the panel of the showing view passes isShowing, so panels of the same type in
        // hidden views are skipped.
        return onEdt(() -> find(frame, type, Component::isShowing));
    }

    /** Selects a node in the tree as a click does (its parents are expanded). */
    private static void select(JTree tree, Node node) throws Exception {
        edt(() -> {
            List<Object> path = new ArrayList<>();
            // Walks up from the node to the tree root, prepending each node, so FOLDER gives
            // [directory, users, folder]; the node must be directory itself, which gives
            // [directory], or lie below it.
            for (Node n = node; n != directory; n = n.getParent()) {
                path.add(0, n);
            }
            path.add(0, directory);
            // Selecting the whole path acts as a click does; the JTree expands the parent rows of
            // a selected path.
            tree.setSelectionPath(new TreePath(path.toArray()));
        });
        flushEdt();
    }

    /** Opens the flat node menu and clicks the item. */
    private static void nodeMenu(String item) throws Exception {
        // The node menu of the showing view is looked up again on each call, then its item is
        // clicked by text.
        AppTestSupport.clickMenuItem(onEdt(() -> find(frame, NodeMenuPanel.class, Component::isShowing)), item);
    }

    private static JButton button(Container c, String text) throws Exception {
        // Requiring isShowing skips buttons with the same text that are not on screen.
        return onEdt(() -> find(c, JButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    /** The text field of a property in the properties panel. */
    private static JTextField field(Container c, String property) throws Exception {
        // The label's text is the property name and its labelFor is the editor; the cast expects
        // that editor to be a JTextField.
        return onEdt(() -> (JTextField) find(c, JLabel.class, l -> property.equals(l.getText())).getLabelFor());
    }

    private static String text(JEditorPane page) throws Exception {
        // Returns the document's plain text, from offset 0 to its length, not the HTML source, so
        // checks match visible words.
        return onEdt(() -> page.getDocument().getText(0, page.getDocument().getLength()));
    }

    /** Activates a link of the page; null is the Back link of the Not Found page. */
    private static void activateLink(JEditorPane page, URL url) throws Exception {
        // The Back link of the Not Found page carries no URL, only the history.back script as its
        // description, so null sends that description.
        edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, url,
                url != null ? url.toString() : "javascript:history.back()"))); //NOI18N
        flushEdt();
    }

    /** Presses the mouse on a panel as a user does, later: a modal dialog may block. */
    private static void pressOn(Component panel) {
        // invokeLater returns at once; the press opens a modal dialog that would block a waiting
        // call, and the test thread must go on to clickOption to close it.
        EventQueue.invokeLater(() -> {
            // The deepest component at (10, 10) in the panel gets the event, with the point
            // converted to its own coordinates, as a real press would.
            Component target = SwingUtilities.getDeepestComponentAt(panel, 10, 10);
            Point p = SwingUtilities.convertPoint(panel, 10, 10, target);
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                                                p.x, p.y, 1, false));
        });
    }

    /** Waits for the modal option pane and clicks the button with the text of the UIManager key. */
    private static void clickOption(String textKey) throws Exception {
        // Takes the first JDialog that appears; each call follows a single action that opens one
        // pane.
        JDialog shown = AppTestSupport.await(JDialog.class, d -> true);
        // Button texts come from UIManager for the dialog's locale, so OK, Cancel and No match
        // whatever the translation.
        edt(() -> find(shown, JButton.class, b -> UIManager.getString(textKey, shown.getLocale()).equals(b.getText()))
                .doClick());
        flushEdt();
    }

    /** A directory node with a number property and its own help; its refresh loads one more child. */
    public static class Folder extends AbstractNode {

        /**
         * Starts at 0; the editing test expects "0" back in the field after Reset.
         */
        private int size;

        /** Creates the node "folder". */
        public Folder() {
            setName("folder"); //NOI18N
        }

        /** @return the number */
        public int getSize() {
            return size;
        }

        /** @param size the number */
        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public HelpCtx getHelpCtx() {
            // The help ID that the properties panel's Help button carries for this node in the
            // editing test.
            return new HelpCtx("test.folder"); //NOI18N
        }

        @Override
        public void refreshChildren() {
            // Each call adds a new leaf named "item"; the list test refreshes once and counts one
            // object.
            Node child = new Node(NodeChildren.LEAF);
            child.setName("item"); //NOI18N
            addChild(child);
        }

        @Override
        protected void initStaticPropertyDescriptors() throws IntrospectionException {
            // Keeps the superclass's descriptors and adds "size", which the properties panel shows
            // under a label with that text.
            super.initStaticPropertyDescriptors();
            addNewStaticPropertyDescriptor("size"); //NOI18N
        }
    }
}
