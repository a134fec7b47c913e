/* Stand-in for Kotlin's MatchResult under another name. */
package text;

public final class RegexMatch {
    private final GroupList groups;

    public RegexMatch(java.util.regex.Matcher matcher) {
        groups = new GroupList(matcher);
    }

    public GroupList groups() {
        return groups;
    }
}
