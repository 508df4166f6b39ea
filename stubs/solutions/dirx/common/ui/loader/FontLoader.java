/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.loader;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Registers the bundled fonts (the {@code .ttf} files of the resource folder
 * {@code solutions/dirx/common/ui/fonts}) with the graphics environment. Does nothing if there are none.
 */
public class FontLoader extends AppLoader {

    private static final String FONTS_FOLDER = "/solutions/dirx/common/ui/fonts"; //NOI18N

    /**
     * Creates the loader.
     */
    public FontLoader() {
        // nothing to do
    }

    @Override
    protected void load() throws IOException, URISyntaxException, FontFormatException {
        URL url = FontLoader.class.getResource(FONTS_FOLDER);
        if (url == null) {
            return;
        }
        URI uri = url.toURI();
        if ("jar".equals(uri.getScheme())) { //NOI18N
            try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                registerFonts(Path.of(uri));
            }
        } else {
            registerFonts(Path.of(uri));
        }
    }

    private static void registerFonts(Path folder) throws IOException, FontFormatException {
        List<Path> fonts;
        try (Stream<Path> files = Files.list(folder)) {
            fonts = files.filter(f -> f.getFileName().toString().endsWith(".ttf")).collect(Collectors.toList()); //NOI18N
        }
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (Path font : fonts) {
            try (InputStream in = Files.newInputStream(font)) {
                environment.registerFont(Font.createFont(Font.TRUETYPE_FONT, in));
            }
        }
    }
}
