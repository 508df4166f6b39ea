/*
 * Checks that help IDs, given as a plain string or derived from a class, resolve in the main help
 * set to a page that can be opened. Each check loads the help set again from the test's class
 * loader, so the program does not have to be started.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.Map;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.core.dialogs.OptionsDialog;

/**
 * The main help set maps the help IDs the program uses to existing pages.
 */
class DirXjdiscoverHelpTest {

    /**
     * Fails when the help set cannot be found, when the combined map of all its maps does not know
     * the ID, or when the page URL for the ID cannot be opened. The page stream is closed right
     * after the check.
     */
    private static void assertMapped(HelpCtx ctx) throws Exception {
        ClassLoader cl = DirXjdiscoverHelpTest.class.getClassLoader();
        URL url = HelpSet.findHelpSet(cl, "DirXjdiscoverHelp"); //NOI18N
        assertNotNull(url, "help set DirXjdiscoverHelp not found");
        HelpSet hs = new HelpSet(cl, url);
        String id = ctx.getHelpID();
        assertTrue(hs.getCombinedMap().isValidID(id, hs), id);
        try (InputStream page = hs.getCombinedMap().getURLFromID(Map.ID.create(id, hs)).openStream()) {
            assertNotNull(page, id);
        }
    }

    @Test
    void stringIdIsMapped() throws Exception {
        // The default help context and a context built from a string ID are both checked; the
        // class test below covers an ID derived from a class.
        assertMapped(HelpCtx.DEFAULT_HELP);
        assertMapped(new HelpCtx("siemens.DirXjdiscover.core.StatusBar")); //NOI18N
    }

    @Test
    void classIdIsMapped() throws Exception {
        assertMapped(new HelpCtx(OptionsDialog.class));
    }
}
