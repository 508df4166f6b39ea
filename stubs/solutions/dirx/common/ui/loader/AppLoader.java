/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.loader;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A start-up step that loads UI resources (fonts, theme, logos) before the first window is shown.
 */
public abstract class AppLoader {

    private static final Logger LOG = Logger.getLogger(AppLoader.class.getName());

    /**
     * Loads the resources of this loader.
     *
     * @throws Exception if loading fails; {@link #loadResources(List)} logs it and goes on
     */
    protected abstract void load() throws Exception;

    /**
     * Runs the loaders in list order. A failing loader is logged and the next one runs.
     *
     * @param loaders the loaders
     */
    public static void loadResources(List<? extends AppLoader> loaders) {
        for (AppLoader loader : loaders) {
            try {
                loader.load();
            } catch (Exception | LinkageError e) {
                LOG.log(Level.WARNING, "Loader failed: " + loader.getClass().getName(), e); //NOI18N
            }
        }
    }
}
