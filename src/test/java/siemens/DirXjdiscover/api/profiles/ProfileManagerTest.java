/*
 * Tests how ProfileManager switches profiles under a temporary user directory. Opening another
 * profile fires profileClosed for the old one while it is still active, then profileOpened once
 * the new one is active. A failed open throws IOException and keeps the current profile. The user
 * directory is cleared after each test so later tests don't see it.
 */
package siemens.DirXjdiscover.api.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import siemens.DirXjdiscover.api.util.DirectoryUtilities;

class ProfileManagerTest {

    @TempDir
    Path userDir;

    @AfterEach
    void resetUserDir() {
        DirectoryUtilities.setUserDir(null);
    }

    @Test
    void switchingClosesTheOldWhileActiveThenOpensTheNew() throws IOException {
        // Profiles are read from the profiles subdirectory of the user directory; each file's
        // displayName gives the name seen in the events.
        Path profiles = Files.createDirectories(userDir.resolve("profiles"));
        Files.writeString(profiles.resolve("a.xml"), "<profile displayName='A'><views/></profile>");
        Files.writeString(profiles.resolve("b.xml"), "<profile displayName='B'><views/></profile>");
        DirectoryUtilities.setUserDir(userDir.toFile());

        ProfileManager manager = new ProfileManager();
        // A is opened before the listener is added, so its open event stays out of the list.
        manager.openProfile("a.xml");
        List<String> events = new ArrayList<>();
        manager.addProfileListener(new ProfileListener() {
            @Override
            public void profileOpened(ProfileEvent ev) {
                // The profile that has just been opened is already the active one.
                assertSame(ev.getProfile(), manager.getActiveProfile());
                events.add("opened " + ev.getProfile().getDisplayName());
            }

            @Override
            public void profileClosed(ProfileEvent ev) {
                // The profile being closed is still the active one when it is reported.
                assertSame(ev.getProfile(), manager.getActiveProfile());
                events.add("closed " + ev.getProfile().getDisplayName());
            }
        });

        manager.openProfile("b.xml");
        assertEquals(List.of("closed A", "opened B"), events);
        assertEquals("b.xml", manager.getActiveProfile().getFileName());

        // A file that does not exist fails the open; the check that follows shows B stays active.
        assertThrows(IOException.class, () -> manager.openProfile("missing.xml"));
        assertEquals("B", manager.getActiveProfile().getDisplayName());
    }
}
