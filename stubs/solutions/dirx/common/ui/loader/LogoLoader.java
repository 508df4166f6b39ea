/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.loader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.UIManager;

/**
 * Puts the paths of the logo SVG files into the UIManager: {@code logo.path} (brand logo) and
 * {@code logo.default.path} (application icon). Logos inside a jar are copied to a temporary folder.
 */
public class LogoLoader extends AppLoader {

    private static final String LOGO_FOLDER = "/solutions/dirx/common/ui/themes/"; //NOI18N

    /**
     * Creates the loader.
     */
    public LogoLoader() {
        // nothing to do
    }

    @Override
    protected void load() throws IOException, URISyntaxException {
        Path tempFolder = null;
        for (String[] logo : new String[][] {{"logo.path", "logo.svg"}, {"logo.default.path", "logo-default.svg"}}) { //NOI18N
            URL url = LogoLoader.class.getResource(LOGO_FOLDER + logo[1]);
            if (url == null) {
                throw new FileNotFoundException(LOGO_FOLDER + logo[1]);
            }
            Path path;
            if ("file".equals(url.getProtocol())) { //NOI18N
                path = Path.of(url.toURI());
            } else {
                if (tempFolder == null) {
                    tempFolder = Files.createTempDirectory("dirx-logos"); //NOI18N
                    tempFolder.toFile().deleteOnExit();
                }
                path = tempFolder.resolve(logo[1]);
                try (InputStream in = url.openStream()) {
                    Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                }
                path.toFile().deleteOnExit();
            }
            UIManager.put(logo[0], path);
        }
    }
}
