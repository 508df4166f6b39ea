/*
 * Checks the user settings returned by SettingsManager.getUserSettings. The user directory points
 * to a fresh temporary directory before each test and is cleared after it. Typed reads give the
 * default when a key is missing or its text does not parse. setString with null removes a key. A
 * delayed write reaches settings/<name>.properties only when saveAll runs.
 */
package siemens.DirXjdiscover.api.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import siemens.DirXjdiscover.api.util.DirectoryUtilities;

/**
 * Rules of the user settings: typed reads, removal, delayed writes, location.
 */
class SettingsTest {

    @TempDir
    Path userDir;

    @BeforeEach
    void setUp() {
        DirectoryUtilities.setUserDir(userDir.toFile());
    }

    @AfterEach
    void tearDown() {
        DirectoryUtilities.setUserDir(null);
    }

    @Test
    void typedReadsGiveValueOrDefault() {
        // Each test uses its own settings name, so no values carry over between tests.
        Settings s = SettingsManager.getUserSettings("Typed", false); //NOI18N
        s.setInt("i", 7); //NOI18N
        s.setDouble("d", 1.5); //NOI18N
        s.setString("bad", "x"); //NOI18N
        s.setRectangle("r", new Rectangle(1, 2, 3, 4)); //NOI18N

        assertEquals(7, s.getInt("i", -1)); //NOI18N
        assertEquals(-1, s.getInt("missing", -1)); //NOI18N
        // "x" does not parse as an int, so the default is returned.
        assertEquals(-1, s.getInt("bad", -1)); //NOI18N
        assertEquals(1.5, s.getDouble("d", 0)); //NOI18N
        assertEquals(2.5, s.getDouble("missing", 2.5)); //NOI18N
        assertTrue(s.getBoolean("missing", true)); //NOI18N
        // Without a default, a missing boolean reads as false.
        assertFalse(s.getBoolean("missing")); //NOI18N
        assertNull(s.getString("missing")); //NOI18N
        assertEquals(new Rectangle(1, 2, 3, 4), s.getRectangle("r")); //NOI18N
        // "x" is not a rectangle, so null is returned.
        assertNull(s.getRectangle("bad")); //NOI18N
    }

    @Test
    void setStringNullRemovesKey() {
        Settings s = SettingsManager.getUserSettings("Remove", false); //NOI18N
        s.setString("k", "v"); //NOI18N
        s.setString("k", null); //NOI18N
        // After the removal the default is returned, not the old "v".
        assertEquals("def", s.getString("k", "def")); //NOI18N
    }

    @Test
    void delayedWriteIsSavedBySaveAllUnderUserDir() {
        Settings s = SettingsManager.getUserSettings("Delayed", false); //NOI18N
        // The third argument makes the write delayed: the check below shows no file exists until
        // saveAll.
        s.setBoolean("viewsBar", false, true); //NOI18N
        Path file = userDir.resolve("settings").resolve("Delayed.properties"); //NOI18N
        assertFalse(Files.exists(file));

        SettingsManager.saveAll();

        assertTrue(Files.exists(file));
        // A new Settings reads the file directly; the stored false wins over the default true.
        assertFalse(new Settings(file, true).getBoolean("viewsBar", true)); //NOI18N
    }
}
