/*
 * Non-final concrete subclass of FlatMenuManager that adds nothing; all behavior comes from the
 * parent.
 */
package siemens.DirXjdiscover.core.windows;

import siemens.DirXjdiscover.api.windows.FlatMenuManager;

public class FlatMenuManagerImpl extends FlatMenuManager {
}
