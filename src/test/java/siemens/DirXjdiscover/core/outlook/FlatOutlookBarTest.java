/*
 * Checks that both outlook bar variants keep one group icon view per view group, in order, as
 * groups are added to and removed from the Views model after setViews. The theme is installed once
 * beforehand, and each run builds its models and bar inside invokeAndWait on the event dispatch
 * thread.
 */
package siemens.DirXjdiscover.core.outlook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

import solutions.dirx.common.ui.loader.AppLoader;
import solutions.dirx.common.ui.loader.ThemeLoader;

class FlatOutlookBarTest {

    @BeforeAll
    static void installTheme() {
        // A null name selects ThemeLoader's default theme; loadResources logs a failing loader
        // instead of throwing.
        AppLoader.loadResources(List.of(new ThemeLoader(null)));
    }

    /** The tabbed bar, and the classic bar as it lays itself out in a flat theme. */
    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void followsViewGroupsAddedAndRemoved(boolean tabbed) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Views views = new Views();
            ViewGroup first = group("first");
            views.addChild(first);
            // true tests FlatOutlookBar and false the classic OutlookBar, both through
            // AbstractOutlookBar.
            AbstractOutlookBar bar = tabbed ? new FlatOutlookBar() : new OutlookBar();
            bar.setViews(views);

            ViewGroup second = group("second");
            // Adding a group after setViews checks that the bar follows later model changes, not
            // only the initial groups.
            views.addChild(second);
            assertEquals(List.of(first, second), roots(bar));
            // The second group's icon view is at index 1, and it is found through that group's
            // single child view.
            assertSame(bar.getGroupIconViews().get(1), bar.findGroupIconView(second.getChildAt(0)));

            views.removeChild(first);
            assertEquals(List.of(second), roots(bar));
            // Once first is removed, its view maps to no icon view.
            assertNull(bar.findGroupIconView(first.getChildAt(0)));
        });
    }

    /**
     * Each group gets exactly one child view, named from the group name plus "View".
     */
    private static ViewGroup group(String name) {
        ViewGroup group = new ViewGroup();
        group.setName(name);
        View view = new View();
        view.setName(name + "View");
        group.addChild(view);
        return group;
    }

    private static List<Node> roots(AbstractOutlookBar bar) {
        return bar.getGroupIconViews().stream().map(GroupIconView::getRoot).toList();
    }
}
