/* Stand-in for Kotlin's MatchGroupCollection: the text of group i. */
package text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class GroupList {
    private final List<String> groups = new ArrayList<>();

    public GroupList(Matcher matcher) {
        for (int i = 0; i <= matcher.groupCount(); i++) {
            groups.add(matcher.group(i));
        }
    }

    public String get(int index) {
        return groups.get(index);
    }
}
