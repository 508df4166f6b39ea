package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/**
 * Returns to the home page of the active panel.
 * A callback action: the component that can do it sets itself as the performer.
 */
public class GoHomeAction extends CallbackSystemAction {

    /**
     * Creates the action (use {@code SystemAction.getSingleton}).
     */
    public GoHomeAction() {
        initFromBundle("GoHome"); //NOI18N
    }
}
