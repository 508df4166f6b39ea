package siemens.DirXjdiscover.api.util;

/**
 * PKCS#11 helpers.
 */
public final class PKCS11Utils {

    /** Default library on Windows: the OpenSC PKCS#11 module that its installer puts into System32. */
    private static final String DEFAULT_LIBRARY_WINDOWS = "C:\\Windows\\System32\\opensc-pkcs11.dll"; //NOI18N

    /** Default library on other systems: the OpenSC PKCS#11 module. */
    private static final String DEFAULT_LIBRARY_UNIX = "/usr/lib/opensc-pkcs11.so"; //NOI18N

    private PKCS11Utils() {
    }

    /**
     * Returns the fixed default path of the PKCS#11 library of this platform: the OpenSC module
     * {@code C:\Windows\System32\opensc-pkcs11.dll} on Windows, {@code /usr/lib/opensc-pkcs11.so} elsewhere.
     * The file need not exist; a library setting equal to this path is stored as "use the default".
     */
    public static String getDefaultLibraryPath() {
        return Win32Utilities.isWindows() ? DEFAULT_LIBRARY_WINDOWS : DEFAULT_LIBRARY_UNIX;
    }
}
