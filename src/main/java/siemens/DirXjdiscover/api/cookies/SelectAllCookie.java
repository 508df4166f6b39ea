package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * Cookie of a component that can select all its items.
 */
public interface SelectAllCookie extends Cookie {

    /** Selects all items. */
    void selectAll();
}
