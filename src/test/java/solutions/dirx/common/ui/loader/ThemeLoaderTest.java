package solutions.dirx.common.ui.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import solutions.dirx.common.ui.themes.DirXDark;
import solutions.dirx.common.ui.themes.DirXLight;
import solutions.dirx.common.ui.themes.Theme;

class ThemeLoaderTest {

    @Test
    void nullAndUnknownNamesInstallTheDefaultTheme() {
        assertEquals(Theme.Name.DIRX_LIGHT, ThemeLoader.getDefaultTheme());
        for (String name : new String[] {null, "NO_SUCH_THEME"}) {
            new ThemeLoader(String.valueOf(Theme.Name.DIRX_DARK)).load();
            assertInstanceOf(DirXDark.class, UIManager.getLookAndFeel());
            new ThemeLoader(name).load();
            assertInstanceOf(DirXLight.class, UIManager.getLookAndFeel());
            assertTrue(Theme.isFlat());
        }
    }

    @Test
    void classicThemeIsNotFlat() {
        new ThemeLoader(String.valueOf(Theme.Name.DIRX_LIGHT)).load();
        new ThemeLoader(String.valueOf(Theme.Name.CLASSIC)).load();
        assertFalse(Theme.isFlat());
    }

    @Test
    void flatPropertiesLoaderResolvesColourAndFont() throws Exception {
        ThemeLoader.FlatPropertiesLoader loader = new ThemeLoader.FlatPropertiesLoader(String.valueOf(Theme.Name.DIRX_LIGHT));
        assertEquals(new Color(0x009999), loader.getColor("accentColor"));
        Font font = loader.getFont("viewBar.font");
        assertEquals(loader.getFont("defaultFont").getSize() + 3, font.getSize());
        assertTrue(font.isBold());
    }

    @Test
    void flatPropertiesLoaderFailsForUnknownThemeOrKey() throws Exception {
        assertThrows(ThemeLoader.PropertyLoadingException.class, () -> new ThemeLoader.FlatPropertiesLoader("NO_SUCH_THEME"));
        ThemeLoader.FlatPropertiesLoader loader = new ThemeLoader.FlatPropertiesLoader(String.valueOf(Theme.Name.DIRX_DARK));
        assertThrows(ThemeLoader.PropertyLoadingException.class, () -> loader.getColor("no.such.key"));
    }
}
