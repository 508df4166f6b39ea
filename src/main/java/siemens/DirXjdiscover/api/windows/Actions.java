package siemens.DirXjdiscover.api.windows;

import java.util.ArrayList;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * The actions of the menus and tool bars, named by class so that the api does not depend on core.
 */
final class Actions {

    static final String SELECT_PROFILE = "siemens.DirXjdiscover.core.actions.SelectProfileAction"; //NOI18N
    static final String VIEWS = "siemens.DirXjdiscover.core.actions.ViewsAction"; //NOI18N
    static final String VIEWS_BAR = "siemens.DirXjdiscover.core.actions.ViewsBarAction"; //NOI18N
    static final String TOOL_TIPS = "siemens.DirXjdiscover.core.actions.ToolTipsAction"; //NOI18N
    static final String GO_BACK = "siemens.DirXjdiscover.api.actions.GoBackAction"; //NOI18N
    static final String GO_FORWARD = "siemens.DirXjdiscover.api.actions.GoForwardAction"; //NOI18N
    static final String GO_HOME = "siemens.DirXjdiscover.api.actions.GoHomeAction"; //NOI18N
    static final String OPTIONS = "siemens.DirXjdiscover.core.actions.OptionsAction"; //NOI18N
    static final String ABOUT = "siemens.DirXjdiscover.core.actions.AboutAction"; //NOI18N
    static final String EXIT = "siemens.DirXjdiscover.core.actions.ExitAction"; //NOI18N

    private Actions() {
    }

    /**
     * Returns the singletons of the named actions; a null name gives a null entry (a separator). Actions that
     * cannot be loaded are left out.
     */
    static SystemAction[] load(String... classNames) {
        var loader = TopManager.getDefault().systemClassLoader();
        var actions = new ArrayList<SystemAction>();
        for (var name : classNames) {
            if (name == null) {
                actions.add(null);
                continue;
            }
            try {
                SystemAction action = SystemAction.getSingleton(
                        Class.forName(name, true, loader).asSubclass(SystemAction.class));
                if (action != null) {
                    actions.add(action);
                }
            } catch (ClassNotFoundException | ClassCastException e) {
                ErrorLogger.error("Action not found: " + name, e); //NOI18N
            }
        }
        return actions.toArray(new SystemAction[0]);
    }
}
