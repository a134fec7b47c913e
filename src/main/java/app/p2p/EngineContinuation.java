/*
 * Holds the suspended state of CacheSettings.fetchFromPeer between resumptions. invokeSuspend
 * stores the result, sets the top bit of label and calls fetchFromPeer again with null arguments
 * and this object as its last argument.
 */
package app.p2p;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.Deferred;

public final class EngineContinuation extends ContinuationImpl {
    public final CacheSettings engine;
    public boolean flag;
    public int label;
    public Deferred callback;
    public long timestamp;
    public Object result;
    public String peerId;

    public EngineContinuation(CacheSettings engine, ContinuationImpl completion) {
        super(completion);
        this.engine = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.engine.fetchFromPeer(null, null, null, this);
    }
}
