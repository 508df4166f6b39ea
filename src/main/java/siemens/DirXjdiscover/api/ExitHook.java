package siemens.DirXjdiscover.api;

/**
 * Hook that takes part in the application exit (see {@link TopManager#addExitHook}).
 */
public interface ExitHook {

    /**
     * Asked before the exit.
     *
     * @return false to veto the exit
     */
    boolean canExit();

    /**
     * Called at the exit, after the modules are closed and before all settings are saved.
     */
    void exitNotify();
}
