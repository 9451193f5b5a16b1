package app.omid;

import java.util.Locale;

/**
 * Puts the OM SDK JS service into the ad HTML as an inline script ahead of the creative's own
 * scripts: right after the head tag, else right after the html tag, else in front of everything.
 */
public final class ScriptTemplate {

    public static String inject(String omsdkJs, String html) {
        String script = "<script type=\"text/javascript\">" + omsdkJs + "</script>";
        String lower = html.toLowerCase(Locale.ROOT);
        int at = tagEnd(lower, "<head");
        if (at < 0) {
            at = tagEnd(lower, "<html");
        }
        if (at < 0) {
            return script + html;
        }
        return html.substring(0, at) + script + html.substring(at);
    }

    // Index just past the '>' of the first tag of that name, or -1.
    private static int tagEnd(String html, String tag) {
        int start = html.indexOf(tag);
        while (start >= 0) {
            char next = start + tag.length() < html.length() ? html.charAt(start + tag.length()) : ' ';
            if (next == '>' || Character.isWhitespace(next)) {
                int end = html.indexOf('>', start);
                return end < 0 ? -1 : end + 1;
            }
            start = html.indexOf(tag, start + 1);
        }
        return -1;
    }
}
