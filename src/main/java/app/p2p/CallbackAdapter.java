package app.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmevex.atv.MainActivity;
import com.telmevex.atv.Reproductor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import okio.BufferedSource;

public final class CallbackAdapter implements Function1 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object args) {
        try {
            switch (kind) {
                case 0:
                    Context ctx = (Context) target;
                    String id = (String) args;
                    String s = id != null ? " (c\u00f3digo " + id + ")." : null;
                    if (s == null) {
                        s = ".";
                    }
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(ctx, 2, "La imagen se congel\u00f3 otra vez y se recarg\u00f3 el canal. Se mand\u00f3 un registro a soporte".concat(s)));
                    return Unit.INSTANCE;
                case 1:
                    Ref.ObjectRef ref = (Ref.ObjectRef) target;
                    Intrinsics.checkNotNullParameter((BufferedSource) args, "");
                    ref.element = ((BufferedSource) args).readByteArray();
                    return Unit.INSTANCE;
                case 2:
                    Integer seeds = (Integer) ((ConcurrentHashMap) target).get(((CacheKey) args).peerId);
                    return seeds != null ? seeds : Integer.valueOf(0);
                case 3:
                    return args == ((AbstractCollection) target) ? "(this Collection)" : String.valueOf(args);
                case 4:
                    return MainActivity.forwardPlayerEvent((MainActivity) target, (Map) args);
                default:
                    return Reproductor.alCongelarse((Reproductor) target, (FreezeEvent) args);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
