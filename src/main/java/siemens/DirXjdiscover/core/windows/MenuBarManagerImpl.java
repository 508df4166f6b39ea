/*
 * Final subclass of MenuBarManager with no members of its own, so all behavior is inherited.
 */
package siemens.DirXjdiscover.core.windows;

import siemens.DirXjdiscover.api.windows.MenuBarManager;

public final class MenuBarManagerImpl extends MenuBarManager {
}
