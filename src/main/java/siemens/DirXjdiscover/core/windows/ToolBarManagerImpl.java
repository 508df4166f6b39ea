/*
 * Final subclass of ToolBarManager declaring no members; everything it does comes from the parent.
 */
package siemens.DirXjdiscover.core.windows;

import siemens.DirXjdiscover.api.windows.ToolBarManager;

public final class ToolBarManagerImpl extends ToolBarManager {
}
