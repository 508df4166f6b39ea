/*
 * Starts the program once in the CLASSIC theme, which gives the legacy layout. It passes other.xml
 * as a program argument and writes user settings for the window bounds, the views bar divider
 * location and a hidden views bar. The tests then inspect the shared main window: the opened
 * profile and its bounds, the Views Bar toggle moving the bar in and out of the split pane, and
 * the menu bar and tool bar as views of the same singleton actions.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static siemens.DirXjdiscover.core.AppTestSupport.edt;
import static siemens.DirXjdiscover.core.AppTestSupport.find;
import static siemens.DirXjdiscover.core.AppTestSupport.flushEdt;
import static siemens.DirXjdiscover.core.AppTestSupport.onEdt;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;
import siemens.DirXjdiscover.core.outlook.OutlookBar;

/**
 * The legacy layout (theme CLASSIC), started with a profile argument, saved window bounds and a hidden
 * views bar: the start, the Views Bar action showing and hiding the views bar in the split pane, and the
 * menu bar and tool bar.
 */
class LegacyLayoutJobTest {

    /**
     * Matches the Bounds value written to the MainWindow settings: x 40, y 30, width 820, height
     * 560.
     */
    private static final Rectangle BOUNDS = new Rectangle(40, 30, 820, 560);

    private static JFrame frame;

    @BeforeAll
    static void startProgram() throws Exception {
        // The trailing other.xml ends up after -userdir in the argument array that start builds
        // for App.run.
        frame = AppTestSupport.start("CLASSIC", dir -> { //NOI18N
            AppTestSupport.writeProfileCopy(dir, "other.xml", "Other"); //NOI18N
            // ViewsBarDividerLocation=200 is the width the bar must get when it is shown later.
            // viewsBar=false in the General settings makes the program start with the bar hidden.
            AppTestSupport.writeUserSettings(dir, "MainWindow", "Bounds=40,30,820,560\nViewsBarDividerLocation=200"); //NOI18N
            AppTestSupport.writeUserSettings(dir, "General", "viewsBar=false"); //NOI18N
        }, "other.xml"); //NOI18N
    }

    @Test
    void startOpensTheProfileArgumentInTheSavedBounds() throws Exception {
        assertEquals("other.xml", Profile.getActive().getFileName()); //NOI18N
        String title = onEdt(frame::getTitle);
        assertTrue(title.contains(TopManager.getDefault().getAppName()) && title.contains("Other"), title); //NOI18N
        // The frame must open exactly at the saved bounds, not at a default size.
        assertEquals(BOUNDS, onEdt(frame::getBounds));
        assertNotNull(onEdt(() -> find(frame, StatusBar.class, Component::isShowing)));
    }

    @Test
    void viewsBarActionShowsTheHiddenViewsBarAtItsSavedWidthAndHidesIt() throws Exception {
        ViewsBarAction action = SystemAction.getSingleton(ViewsBarAction.class);
        // The toggle button is matched by the action's name as its text, so it is the button bound
        // to ViewsBarAction.
        JToggleButton toggle = onEdt(() -> find(frame, JToggleButton.class,
                                                b -> action.getValue(SystemAction.NAME).equals(b.getText())));
        assertFalse(onEdt(toggle::isSelected));
        // While the bar is hidden, no showing OutlookBar may be found in the window.
        assertNull(onEdt(() -> find(frame, OutlookBar.class, Component::isShowing)));

        edt(toggle::doClick);
        edt(frame::validate);
        OutlookBar bar = onEdt(() -> find(frame, OutlookBar.class, Component::isShowing));
        JSplitPane split = onEdt(() -> (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, bar));
        // Once shown, the divider of the split pane that holds the bar must sit at the saved 200,
        // and the bar must get at least its preferred width.
        assertEquals(200, onEdt(split::getDividerLocation));
        assertTrue(onEdt(() -> bar.getWidth() >= bar.getPreferredSize().width), "views bar cut off");

        edt(toggle::doClick);
        flushEdt();
        assertFalse(action.getBooleanState());
        // A second click takes the bar out of the split pane's left side as well as hiding it, and
        // clears the action's state.
        assertNull(onEdt(split::getLeftComponent));
        assertFalse(onEdt(bar::isShowing));
    }

    @Test
    void menuBarAndToolBarReachEveryActionAndFollowItsState() throws Exception {
        List<JMenuItem> items = new ArrayList<>();
        // The menu bar is walked on the event thread, and collect descends into each sub-menu.
        edt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                collect(frame.getJMenuBar().getMenu(i), items);
            }
        });
        List<String> texts = new ArrayList<>();
        items.forEach(item -> texts.add(item.getText()));
        assertTrue(texts.containsAll(AppTestSupport.menuActionNames()), texts.toString());

        GoBackAction back = SystemAction.getSingleton(GoBackAction.class);
        // The tool bar button for GoBackAction is matched by the action's name as its text.
        AbstractButton backButton = onEdt(() -> find(find(frame, JToolBar.class, c -> true), AbstractButton.class,
                                                     b -> back.getValue(SystemAction.NAME).equals(b.getText())));
        JMenuItem backItem = items.get(texts.indexOf(back.getValue(SystemAction.NAME)));
        boolean enabled = back.isEnabled();
        // Flipping the action's enabled flag must reach both its menu item and its tool bar
        // button. The flag is set back afterwards.
        edt(() -> back.setEnabled(!enabled));
        assertEquals(!enabled, backItem.isEnabled());
        assertEquals(!enabled, backButton.isEnabled());
        edt(() -> back.setEnabled(enabled));
    }

    /** Adds the items of the menu and of its sub-menus. */
    private static void collect(JMenu menu, List<JMenuItem> items) {
        // A JMenu is itself a JMenuItem, so each sub-menu is added as an item before its own items
        // are collected.
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem item) {
                items.add(item);
            }
            if (c instanceof JMenu sub) {
                collect(sub, items);
            }
        }
    }
}
