/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.loader;

import com.formdev.flatlaf.FlatLaf;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import solutions.dirx.common.ui.themes.DirXDark;
import solutions.dirx.common.ui.themes.DirXLight;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Installs the look and feel of a theme and fixes {@link Theme#isFlat()}. DirX light and dark install FlatLaf
 * with the theme's properties file; the classic and legacy themes install JGoodies Plastic with the keys the
 * legacy layout reads. A null or unknown name means the {@linkplain #getDefaultTheme() default theme}.
 */
public class ThemeLoader extends AppLoader {

    private static final Logger LOG = Logger.getLogger(ThemeLoader.class.getName());

    private final Theme.Name theme;

    /**
     * Creates the loader.
     *
     * @param themeName the stored theme name ({@code String.valueOf(Theme.Name)}), may be null
     */
    public ThemeLoader(String themeName) {
        Theme.Name name = find(themeName);
        theme = name != null ? name : getDefaultTheme();
    }

    /**
     * Returns the theme used when none or an unknown one is stored.
     *
     * @return {@link Theme.Name#DIRX_LIGHT}
     */
    public static Theme.Name getDefaultTheme() {
        return Theme.Name.DIRX_LIGHT;
    }

    @Override
    protected void load() {
        FlatLaf flatLaf = createFlatLaf(theme);
        boolean flat = flatLaf != null && FlatLaf.setup(flatLaf);
        Theme.setFlat(flat);
        if (!flat) {
            installLegacy();
        }
    }

    private static void installLegacy() {
        try {
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        } catch (UnsupportedLookAndFeelException | RuntimeException | LinkageError e) {
            LOG.log(Level.WARNING, "Cannot install the legacy look and feel", e); //NOI18N
        }
        Font font = UIManager.getFont("Label.font"); //NOI18N
        if (font == null) {
            font = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
        }
        UIManager.put("defaultFont", font); //NOI18N
        UIManager.put("background", UIManager.getColor("Panel.background")); //NOI18N
        UIManager.put("foreground", UIManager.getColor("Label.foreground")); //NOI18N
        UIManager.put("viewBar.background", new ColorUIResource(0x005f6b)); //NOI18N
        UIManager.put("viewBar.gradientBackground", new ColorUIResource(0x009999)); //NOI18N
        UIManager.put("viewBar.foreground", new ColorUIResource(Color.WHITE)); //NOI18N
        UIManager.put("viewBar.font", font.deriveFont(Font.BOLD, font.getSize2D() + 2)); //NOI18N
        UIManager.put("treePanel.size", 200); //NOI18N
        UIManager.put("outlookBar.background", new ColorUIResource(0x7d8a96)); //NOI18N
        UIManager.put("outlookBar.selectionForeground", new ColorUIResource(Color.WHITE)); //NOI18N
    }

    private static Theme.Name find(String themeName) {
        for (Theme.Name name : Theme.Name.values()) {
            if (name.name().equals(themeName)) {
                return name;
            }
        }
        return null;
    }

    private static FlatLaf createFlatLaf(Theme.Name name) {
        switch (name) {
            case DIRX_LIGHT:
                return new DirXLight();
            case DIRX_DARK:
                return new DirXDark();
            default:
                return null;
        }
    }

    /**
     * Reads colours and fonts from the properties file of a DirX theme without installing it
     * (for previews). Understands the syntax the DirX theme files use: {@code #rrggbb} and {@code #rrggbbaa}
     * colours, {@code @variables} of the same file and font specs such as {@code "13 Dialog"} or
     * {@code "+3 bold"} (relative to the file's {@code defaultFont}).
     */
    public static class FlatPropertiesLoader {

        private static final int MAX_DEPTH = 10;
        private static final Pattern COLOR = Pattern.compile("#([0-9a-fA-F]{6})([0-9a-fA-F]{2})?"); //NOI18N
        private static final Pattern FONT_TOKEN = Pattern.compile("\"([^\"]*)\"|([^\\s,]+)"); //NOI18N
        private static final String DEFAULT_FONT = "defaultFont"; //NOI18N

        private final String themeName;
        private final Properties properties = new Properties();

        /**
         * Loads the properties file of a DirX theme.
         *
         * @param themeName the theme name ({@code String.valueOf(Theme.Name)})
         * @throws PropertyLoadingException if the name is no DirX theme or its file cannot be read
         */
        public FlatPropertiesLoader(String themeName) throws PropertyLoadingException {
            this.themeName = themeName;
            Theme.Name name = find(themeName);
            FlatLaf flatLaf = name != null ? createFlatLaf(name) : null;
            if (flatLaf == null) {
                throw new PropertyLoadingException("No properties for theme " + themeName); //NOI18N
            }
            String file = flatLaf.getClass().getSimpleName() + ".properties"; //NOI18N
            try (InputStream in = flatLaf.getClass().getResourceAsStream(file)) {
                if (in == null) {
                    throw new PropertyLoadingException("Missing " + file); //NOI18N
                }
                properties.load(in);
            } catch (IOException e) {
                throw new PropertyLoadingException("Cannot read " + file, e); //NOI18N
            }
        }

        /**
         * Returns a colour of the theme.
         *
         * @param key the key, e.g. {@code background}
         * @return the colour
         * @throws PropertyLoadingException if the key is missing or its value is no colour
         */
        public Color getColor(String key) throws PropertyLoadingException {
            String value = getValue(key);
            Matcher m = COLOR.matcher(value);
            if (!m.matches()) {
                throw new PropertyLoadingException(themeName + ": " + key + " is no colour: " + value); //NOI18N
            }
            int alpha = m.group(2) != null ? Integer.parseInt(m.group(2), 16) : 255;
            return new Color(Integer.parseInt(m.group(1), 16) | (alpha << 24), true);
        }

        /**
         * Returns a font of the theme.
         *
         * @param key the key, e.g. {@code defaultFont}
         * @return the font
         * @throws PropertyLoadingException if the key is missing or its value is no font
         */
        public Font getFont(String key) throws PropertyLoadingException {
            Font base = DEFAULT_FONT.equals(key) ? new Font(Font.DIALOG, Font.PLAIN, 12) : getFont(DEFAULT_FONT);
            String family = null;
            int style = Font.PLAIN;
            int size = base.getSize();
            Matcher m = FONT_TOKEN.matcher(getValue(key));
            while (m.find()) {
                String token = m.group(1) != null ? m.group(1) : m.group(2);
                if ("bold".equals(token)) { //NOI18N
                    style |= Font.BOLD;
                } else if ("italic".equals(token)) { //NOI18N
                    style |= Font.ITALIC;
                } else if (token.matches("[+-]\\d+")) { //NOI18N
                    size = base.getSize() + Integer.parseInt(token);
                } else if (token.matches("\\d+")) { //NOI18N
                    size = Integer.parseInt(token);
                } else if (family == null) {
                    family = token;
                }
            }
            return new Font(family != null ? family : base.getFamily(), style, size);
        }

        private String getValue(String key) throws PropertyLoadingException {
            String value = properties.getProperty(key);
            for (int depth = 0; value != null && value.trim().startsWith("@"); depth++) { //NOI18N
                if (depth == MAX_DEPTH) {
                    throw new PropertyLoadingException(themeName + ": cyclic variable in " + key); //NOI18N
                }
                value = properties.getProperty(value.trim());
            }
            if (value == null || value.isBlank()) {
                throw new PropertyLoadingException(themeName + ": missing " + key); //NOI18N
            }
            return value.trim();
        }
    }

    /**
     * Thrown when a theme's properties cannot be read or a value cannot be resolved.
     */
    public static class PropertyLoadingException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Creates the exception.
         *
         * @param message the message
         */
        public PropertyLoadingException(String message) {
            super(message);
        }

        /**
         * Creates the exception with a cause.
         *
         * @param message the message
         * @param cause the cause
         */
        public PropertyLoadingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
