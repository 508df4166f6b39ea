package siemens.DirXjdiscover.api.modules;

/**
 * Life cycle hooks of a module; subclasses are named by the manifest attribute
 * {@link ModuleDescription#TAG_MAIN}. The defaults do nothing.
 */
public class ModuleInstall {

    /**
     * Creates the installer.
     */
    public ModuleInstall() {
    }

    /**
     * Called when the module is loaded at startup.
     */
    public void restored() {
    }

    /**
     * Asked before the application exits.
     *
     * @return false to veto the exit
     */
    public boolean closing() {
        return true;
    }

    /**
     * Called at the exit, after the active profile is closed.
     */
    public void close() {
    }
}
