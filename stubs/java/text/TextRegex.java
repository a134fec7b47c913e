/* Stand-in for Kotlin's Regex under another name, on java.util.regex. */
package text;

import java.util.regex.Pattern;

public final class TextRegex {
    public final Pattern pattern;

    public TextRegex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }
}
