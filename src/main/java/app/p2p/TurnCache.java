/*
 * Turns the TURN JSON from the tracker into TurnCredentials, next to a volatile static slot that
 * any thread can read.
 */
package app.p2p;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Las últimas credenciales TURN recibidas del tracker. */
public final class TurnCache {
    public static volatile TurnCredentials current;

    /** {"urls": [..] o "..", "username", "credential"}; sin urls no hay TURN. */
    public static TurnCredentials parseTurn(JSONObject turn) {
        if (turn == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        JSONArray array = turn.optJSONArray("urls");
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        // A plain string counts only when urls is not an array and the string is non-empty, so
        // {"urls":"turn:x"} gives one entry.
        if (array == null && turn.optString("urls").length() > 0) {
            urls.add(turn.optString("urls"));
        }
        // An empty or missing urls yields null even when username and credential are set.
        return urls.isEmpty() ? null : new TurnCredentials(urls, turn.optString("username"), turn.optString("credential"));
    }
}
