/* Stand-in for Kotlin's renamed Regex, on java.util.regex: b is matchEntire. */
package h2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class f_2 {
    public final Pattern pattern;

    public f_2(String pattern, int flags) {
        this.pattern = Pattern.compile(pattern, flags);
    }

    public MatchResult b(CharSequence input) {
        Matcher matcher = pattern.matcher(input);
        return matcher.matches() ? new MatchResult(matcher) : null;
    }
}
