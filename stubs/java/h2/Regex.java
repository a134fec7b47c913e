/* Stand-in: the same Regex as f_2 under its other name; a is find. */
package h2;

import java.util.regex.Matcher;

public final class Regex extends f_2 {
    public Regex(String pattern) {
        super(pattern, 0);
    }

    public static MatchResult a(Regex regex, CharSequence input) {
        Matcher matcher = regex.pattern.matcher(input);
        return matcher.find() ? new MatchResult(matcher) : null;
    }
}
