package siemens.DirXjdiscover.api.util.cookies;

/**
 * Marker for a capability a component offers (e.g. refresh, select all), found with {@code getCookie(Class)}.
 */
public interface Cookie {
}
