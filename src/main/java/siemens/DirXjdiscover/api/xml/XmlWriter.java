package siemens.DirXjdiscover.api.xml;

/**
 * XML output helpers.
 */
public final class XmlWriter {

    private XmlWriter() {
    }

    /**
     * Escapes the XML special characters {@code & < > " '}.
     *
     * @param s the text, may be null
     * @return the escaped text, or null for null
     */
    public static String getEscaped(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;"); //NOI18N
                case '<' -> sb.append("&lt;"); //NOI18N
                case '>' -> sb.append("&gt;"); //NOI18N
                case '"' -> sb.append("&quot;"); //NOI18N
                case '\'' -> sb.append("&apos;"); //NOI18N
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
