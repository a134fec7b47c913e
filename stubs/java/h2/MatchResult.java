/* Stand-in for Kotlin's MatchResult: a is groupValues ("" for a group that did not take part). */
package h2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class MatchResult {
    private final List<String> groups = new ArrayList<>();

    public MatchResult(Matcher matcher) {
        for (int i = 0; i <= matcher.groupCount(); i++) {
            groups.add(matcher.group(i) == null ? "" : matcher.group(i));
        }
    }

    public List<String> a() {
        return groups;
    }
}
