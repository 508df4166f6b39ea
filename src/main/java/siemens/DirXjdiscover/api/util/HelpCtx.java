package siemens.DirXjdiscover.api.util;

/**
 * Help context: the help ID of a component, action or node.
 */
public class HelpCtx {

    /** The general help (help ID "siemens.DirXjdiscover.home"). */
    public static final HelpCtx DEFAULT_HELP = new HelpCtx("siemens.DirXjdiscover.home"); //NOI18N

    /** No help (help ID null). */
    public static final HelpCtx NO_HELP_AVAILABLE = new HelpCtx((String) null);

    private final String helpID;

    /**
     * Creates a help context.
     *
     * @param helpID the help ID
     */
    public HelpCtx(String helpID) {
        this.helpID = helpID;
    }

    /**
     * Creates a help context whose help ID is the class name.
     *
     * @param c the class
     */
    public HelpCtx(Class<?> c) {
        this(c.getName());
    }

    /**
     * @return the help ID, or null
     */
    public String getHelpID() {
        return helpID;
    }
}
