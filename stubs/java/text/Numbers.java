/* Stand-in for Kotlin's toIntOrNull. */
package text;

public final class Numbers {
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
