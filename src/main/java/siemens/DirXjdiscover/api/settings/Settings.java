package siemens.DirXjdiscover.api.settings;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * A named store of typed key/value settings, kept in a properties file. Missing keys give the default.
 * Every setter only marks the settings as modified; {@link #flush()} or {@link SettingsManager#saveAll()}
 * writes them. Get instances from {@link SettingsManager}.
 */
public class Settings {

    private final Path file;
    private final boolean writable;
    private final Properties props = new Properties();
    private boolean modified;

    /**
     * Creates settings and reads the file if it exists.
     *
     * @param file the properties file
     * @param writable false for read-only (system) settings
     */
    Settings(Path file, boolean writable) {
        this.file = file;
        this.writable = writable;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException | IllegalArgumentException ex) {
                ErrorLogger.error("Cannot read settings " + file, ex); //NOI18N
            }
        }
    }

    /**
     * @param key the key
     * @return the value, or null if absent
     */
    public String getString(String key) {
        return props.getProperty(key);
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value, or def if absent
     */
    public String getString(String key, String def) {
        return props.getProperty(key, def);
    }

    /**
     * Sets a value.
     *
     * @param key the key
     * @param value the value; null removes the key
     */
    public synchronized void setString(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        modified = true;
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value, or def if absent or not an integer
     */
    public int getInt(String key, int def) {
        try {
            String value = getString(key);
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Sets an integer value.
     *
     * @param key the key
     * @param value the value
     */
    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    /**
     * @param key the key
     * @return the value, or false if absent
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value ("true", ignoring case, is true), or def if absent
     */
    public boolean getBoolean(String key, boolean def) {
        String value = getString(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    /**
     * Sets a boolean value. Like all setters it is written by {@link #flush()} or at the latest by
     * {@link SettingsManager#saveAll()}.
     *
     * @param key the key
     * @param value the value
     * @param delayed true if the write may wait for {@link SettingsManager#saveAll()} (it always may)
     */
    public void setBoolean(String key, boolean value, boolean delayed) {
        setString(key, String.valueOf(value));
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value, or def if absent or not a number
     */
    public double getDouble(String key, double def) {
        try {
            String value = getString(key);
            return value == null ? def : Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Sets a double value.
     *
     * @param key the key
     * @param value the value
     */
    public void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    /**
     * @param key the key
     * @return the rectangle stored as "x,y,w,h", or null if absent or invalid
     */
    public Rectangle getRectangle(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(","); //NOI18N
        if (parts.length != 4) {
            return null;
        }
        try {
            return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Sets a rectangle, stored as "x,y,w,h".
     *
     * @param key the key
     * @param r the rectangle; null removes the key
     */
    public void setRectangle(String key, Rectangle r) {
        setString(key, r == null ? null : r.x + "," + r.y + "," + r.width + "," + r.height); //NOI18N
    }

    /**
     * Writes the settings now if they were modified (read-only settings are never written).
     */
    public synchronized void flush() {
        if (!modified || !writable) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, null);
            }
            modified = false;
        } catch (IOException ex) {
            ErrorLogger.error("Cannot write settings " + file, ex); //NOI18N
        }
    }
}
