package siemens.DirXjdiscover.api.modules;

import java.util.jar.Attributes;

/**
 * Names of the manifest main attributes of module jars (and of the core jar).
 */
public final class ModuleDescription {

    /** Marks a jar as a module; the value is its code name. */
    public static final Attributes.Name TAG_MAGIC = new Attributes.Name("DirXjdiscover-Module"); //NOI18N
    /** Class name of the module's {@link ModuleInstall} subclass. */
    public static final Attributes.Name TAG_MAIN = new Attributes.Name("DirXjdiscover-Module-Install"); //NOI18N
    /** Display name. */
    public static final Attributes.Name TAG_NAME = new Attributes.Name("DirXjdiscover-Module-Name"); //NOI18N
    /** Version. */
    public static final Attributes.Name TAG_VERSION = new Attributes.Name("DirXjdiscover-Module-Version"); //NOI18N
    /** Build. */
    public static final Attributes.Name TAG_BUILD = new Attributes.Name("DirXjdiscover-Module-Build"); //NOI18N
    /** Copyright text. */
    public static final Attributes.Name TAG_COPYRIGHT = new Attributes.Name("DirXjdiscover-Module-Copyright"); //NOI18N
    /** Web address. */
    public static final Attributes.Name TAG_WWW = new Attributes.Name("DirXjdiscover-Module-WWW"); //NOI18N
    /** Help set name; further ones with the suffixes 2..100. */
    public static final Attributes.Name TAG_HELP_SET = new Attributes.Name("DirXjdiscover-Module-HelpSet"); //NOI18N
    /** Help jar path; further ones with the suffixes 2..100. */
    public static final Attributes.Name TAG_HELP_FILE = new Attributes.Name("DirXjdiscover-Module-HelpFile"); //NOI18N

    private ModuleDescription() {
    }
}
