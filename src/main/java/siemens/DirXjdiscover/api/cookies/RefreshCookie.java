package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * Cookie of a component that can reload its content.
 */
public interface RefreshCookie extends Cookie {

    /** Reloads the content. */
    void refresh();
}
