/* Stand-in for Kotlin's renamed StringsKt: indexOf (k0), substringAfterLast (u0), substringBefore (v0), take (w0), trim (x0). */
package h2;

public class h_2 {
    public static int k0(CharSequence text, char c, int from, int mask) {
        return text.toString().indexOf(c, from);
    }

    public static String u0(String text, char delimiter, String missing) {
        int at = text.lastIndexOf(delimiter);
        return at < 0 ? missing : text.substring(at + 1);
    }

    public static String v0(String text, char delimiter) {
        int at = text.indexOf(delimiter);
        return at < 0 ? text : text.substring(0, at);
    }

    public static String w0(int count, String text) {
        return text.substring(0, Math.min(count, text.length()));
    }

    public static CharSequence x0(CharSequence text) {
        return text.toString().trim();
    }
}
