package siemens.DirXjdiscover.api.util;

/**
 * The version of the running Java: "1.x" is encoded as {@code 100 + 10 * x} (1.4 = 140);
 * Java 9 and later count as "1.feature" (Java 17 = 270).
 */
public final class JavaVersion {

    /** Java 1.4. */
    public static final int JAVA_1_4 = 140;

    private JavaVersion() {
    }

    /**
     * @return the encoded version of the running Java
     */
    public static int getVersion() {
        return 100 + 10 * Runtime.version().feature();
    }
}
