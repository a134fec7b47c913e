/* Stand-in for Kotlin's startsWith(prefix, ignoreCase). */
package text;

public final class StringChecks {
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return h2.p_2.Z(text, prefix, ignoreCase);
    }
}
