package kd.fi.bd.util.filter;

public class WildcardMatcher {
    private static final String WILDCARD = "%";

    /**
     * The value as text with the like wildcard added at (add) or removed from (!add) the given ends.
     */
    public static String addOrRemoveWildcard(WildcardPositionEnum position, boolean add, Object value) {
        String text = String.valueOf(value);
        if (position.prefix && text.startsWith(WILDCARD)) {
            text = text.substring(1);
        }
        if (position.suffix && text.endsWith(WILDCARD)) {
            text = text.substring(0, text.length() - 1);
        }
        if (add) {
            text = (position.prefix ? WILDCARD : "") + text + (position.suffix ? WILDCARD : "");
        }
        return text;
    }
}
