package siemens.DirXjdiscover.api.windows;

/**
 * Common type of the menu managers of the two layouts ({@link FlatMenuManager}, {@link MenuBarManager}).
 */
public interface MenuManager {
}
