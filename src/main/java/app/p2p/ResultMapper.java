/*
 * One Function1 whose mode picks a small conversion: HTTP status handling, byte-to-hex formatting,
 * CacheKey role checks and field reads, pair formatting, masking of regex match groups, and
 * Throwable summaries from Reproductor. Modes 4, 7 and 10 perform the same role test, modes 5, 8
 * and 11 the same peer description, and modes 6, 9 and 12 the same details read. Any mode above 16
 * summarizes a Throwable.
 */
package app.p2p;

import com.telmevex.atv.Reproductor;

import java.util.Arrays;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class ResultMapper implements Function1 {
    public final int mode;

    public ResultMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0: {
                Regex regex = HlsProxy.regex;
                // The regex is read, but the result is TRUE for every input.
                return Boolean.TRUE;
            }
            case 1: {
                int status = (Integer) value;
                P2PManager instance = P2PManager.INSTANCE;
                // Only 403 and 410 are passed to onHttpError; any other status is ignored, and
                // Unit is returned either way.
                if (status == 403 || status == 410) {
                    P2PManager.onHttpError(status);
                }
                return Unit.INSTANCE;
            }
            case 2:
                return Unit.INSTANCE;
            case 3: {
                Byte octet = (Byte) value;
                Object[] args = new Object[]{octet};
                // Formatter adds 256 to a negative Byte under %x, so 10 gives "0a" and -1 gives
                // "ff", always two hex digits.
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 4: {
                CacheKey cacheKey = (CacheKey) value;
                // Objects.equals makes a null role simply false instead of throwing.
                return Objects.equals(cacheKey.role, "semilla");
            }
            case 5: {
                CacheKey cacheKey = (CacheKey) value;
                P2PManager instance = P2PManager.INSTANCE;
                return P2PManager.describePeer(cacheKey.peerId);
            }
            case 6: {
                CacheKey cacheKey = (CacheKey) value;
                return cacheKey.details;
            }
            case 7:
                return Objects.equals(((CacheKey) value).role, "semilla");
            case 8: {
                CacheKey cacheKey = (CacheKey) value;
                P2PManager instance = P2PManager.INSTANCE;
                return P2PManager.describePeer(cacheKey.peerId);
            }
            case 9:
                return ((CacheKey) value).details;
            case 10:
                return Objects.equals(((CacheKey) value).role, "semilla");
            case 11: {
                CacheKey cacheKey = (CacheKey) value;
                P2PManager instance = P2PManager.INSTANCE;
                return P2PManager.describePeer(cacheKey.peerId);
            }
            case 12:
                return ((CacheKey) value).details;
            case 13: {
                Pair entry = (Pair) value;
                Object first = entry.getFirst();
                Object second = entry.getSecond();
                // A pair ("a", 3) becomes "a:3", and a null component prints as "null".
                return first + ":" + second;
            }
            case 14: {
                MatchResult match = (MatchResult) value;
                Object group1 = match.getGroupValues().get(1);
                Object group2 = match.getGroupValues().get(2);
                Object group3 = match.getGroupValues().get(3);
                Object group4 = match.getGroupValues().get(4);
                // Groups 1 to 3 are kept as they are, followed by "***", group 4 and "***": groups
                // "x", "y", "z" and "w" give "xyz***w***".
                return "" + group1 + group2 + group3 + "***" + group4 + "***";
            }
            case 15: {
                MatchResult match = (MatchResult) value;
                // Only group 1 is kept, followed by "***".
                return match.getGroupValues().get(1) + "***";
            }
            case 16:
                return Reproductor.causaRaiz((Throwable) value);
            default:
                return Reproductor.resumirError((Throwable) value);
        }
    }
}
