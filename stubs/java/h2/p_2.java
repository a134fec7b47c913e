/* Stand-in for Kotlin's renamed startsWith(prefix, ignoreCase). */
package h2;

public final class p_2 {
    public static boolean Z(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
