/* Stand-in for the renamed Kotlin string helpers that the proxy uses. */
package text;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class Strings {
    public static List split(String text, String[] delimiters) {
        return Arrays.asList(text.split(Pattern.quote(delimiters[0]), -1));
    }

    public static int indexOf(String text, char c, int from, int mask) {
        return text.indexOf(c, from);
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    public static String substringAfter(String text, char delimiter) {
        return text.substring(text.indexOf(delimiter) + 1);
    }

    public static boolean isBlank(String text) {
        return text.isBlank();
    }
}
