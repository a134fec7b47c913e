package app.p2p;

import io.socket.client.Ack;

import kotlin.collections.ArraysKt;

import org.json.JSONObject;

/** Toma las credenciales TURN que vienen en la respuesta del ack. */
public final class TurnAckHandler implements Ack {
    @Override
    public final void call(Object[] args) {
        JSONObject response;
        Object first = args != null ? ArraysKt.firstOrNull(args) : null;
        if (first instanceof JSONObject) {
            response = (JSONObject) first;
        } else {
            response = null;
        }
        if (response != null) {
            TurnCredentials turn = TurnCache.parseTurn(response.optJSONObject("turn"));
            if (turn != null) {
                TurnCache.current = turn;
            }
        }
    }
}
