package siemens.DirXjdiscover.core.outlook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

import solutions.dirx.common.ui.loader.AppLoader;
import solutions.dirx.common.ui.loader.ThemeLoader;

class FlatOutlookBarTest {

    @BeforeAll
    static void installTheme() {
        AppLoader.loadResources(List.of(new ThemeLoader(null)));
    }

    @Test
    void followsViewGroupsAddedAndRemoved() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Views views = new Views();
            ViewGroup first = group("first");
            views.addChild(first);
            FlatOutlookBar bar = new FlatOutlookBar();
            bar.setViews(views);

            ViewGroup second = group("second");
            views.addChild(second);
            assertEquals(List.of(first, second), roots(bar));
            assertSame(bar.getGroupIconViews().get(1), bar.findGroupIconView(second.getChildAt(0)));

            views.removeChild(first);
            assertEquals(List.of(second), roots(bar));
        });
    }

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
