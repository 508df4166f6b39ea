package siemens.DirXjdiscover.api.swing;

/**
 * Helpers for HTML texts of Swing components.
 */
public final class HtmlUtilities {

    private HtmlUtilities() {
    }

    /**
     * Escapes the characters {@code & < > "} and all non-ASCII characters for use in HTML.
     *
     * @param text the plain text; may be null
     * @return the escaped text, or null
     */
    public static String escapeSpecialCharacters(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&' -> sb.append("&amp;"); //NOI18N
                case '<' -> sb.append("&lt;"); //NOI18N
                case '>' -> sb.append("&gt;"); //NOI18N
                case '"' -> sb.append("&quot;"); //NOI18N
                default -> {
                    if (ch > 127) {
                        sb.append("&#").append((int) ch).append(';'); //NOI18N
                    } else {
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.toString();
    }
}
