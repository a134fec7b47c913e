/*
 * A Runnable whose mode field picks one of many small actions on a target and an argument. Mode 0
 * runs a blocking accept loop for an HlsProxy and hands each accepted socket to the executor as a
 * new mode 1 task. Mode 1 parses one HTTP request and routes it to the segment or playlist
 * handler. The other modes close WebRTC objects, finish jobs, apply queued player state, report
 * format changes, deliver playlist, source or font results, or show a toast. Anything thrown
 * inside run() is rethrown unchanged through rethrow.
 */
package app.p2p;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import analytics.EventAction;
import analytics.EventCollector;

import androidx.media3.exoplayer.video.A_2;
import androidx.media3.exoplayer.video.B_2;

import audio.AudioDispatcher;
import audio.AudioListener;
import audio.OutputConfig;
import audio.OutputController;

import com.telmevex.atv.MainActivity;

import extractor.FixedSeekIndex;
import extractor.SeekIndex;

import fonts.FontCallback;

import hls.Rendition;
import hls.StreamTracker;
import hls.TrackerHost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import jobs.Job;
import jobs.JobQueue;
import jobs.JobResult;
import jobs.JobState;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import media.FrameSize;
import media.MediaTimeline;
import media.PeriodInfo;
import media.TrackFormat;

import mediautil.Callback;
import mediautil.Checks;
import mediautil.Platform;
import mediautil.ValueSource;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

import player.CompositeTimeline;
import player.CoreListener;
import player.Counters;
import player.PlaybackState;
import player.PlayerCore;
import player.ReuseInfo;
import player.SizeEvent;
import player.SourceHolder;

import playlist.PlaylistBundle;

import sink.ValueSink;

import source.PeriodId;
import source.ProgressiveSource;

import updates.StateUpdate;

import util.Holder;

public final class DispatchTask implements Runnable {
    /**
     * Values 0 to 17 each have their own case in run(); any other value falls to the default,
     * which delivers a Typeface to a FontCallback.
     */
    public final int mode;
    public final Object target;
    public final Object argument;

    /**
     * The settings argument is not stored; this constructor always builds a mode 3 task that tears
     * down the given channel and connection.
     */
    public DispatchTask(CacheSettings settings, DataChannel channel, PeerConnection connection) {
        mode = 3;
        target = channel;
        argument = connection;
    }

    @Override
    public final void run() {
        // The whole switch sits in one try so that any throwable, including a checked one, leaves
        // run() as is through rethrow rather than being wrapped.
        try {
            switch (mode) {
                case 0: {
                    HlsProxy hlsProxy = (HlsProxy) target;
                    Executor executor = (ExecutorService) argument;
                    // The flag is read again after each accept returns or fails, so the loop ends
                    // on the first check after running turns false.
                    AtomicBoolean running = hlsProxy.running;
                    Log.d("HlsProxy", "Proxy HLS activo en puerto " + hlsProxy.port);
                    while (running.get()) {
                        try {
                            ServerSocket serverSocket = hlsProxy.serverSocket;
                            // accept blocks until a client connects; handing the socket to the
                            // executor as a mode 1 task lets the loop get back to accept at once,
                            // so clients are served concurrently.
                            Socket socket = serverSocket.accept();
                            executor.execute(new DispatchTask(hlsProxy, 1, socket));
                        } catch (Exception e) {
                            // Accept failures are logged only while the proxy is still running;
                            // after running turns false they are dropped silently and the loop
                            // exits.
                            if (running.get()) {
                                Log.e("HlsProxy", "Accept: " + e.getMessage());
                            }
                        }
                    }
                    return;
                }
                case 1: {
                    HlsProxy hlsProxy = (HlsProxy) target;
                    Socket socket = (Socket) argument;
                    // Try-with-resources closes the client socket on every path, including after a
                    // 404, an ignored request or a caught exception.
                    try (Socket client = socket) {
                        try {
                            // setSoTimeout takes milliseconds, so a client that stalls for 15
                            // seconds makes readLine throw, and that is caught and logged below.
                            client.setSoTimeout(15000);
                        } catch (Throwable ignored) {
                            // the request is still served without a read timeout
                        }
                        try {
                            InputStream inputStream = client.getInputStream();
                            Charset charset = Charsets.UTF_8;
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                            OutputStream outputStream = client.getOutputStream();
                            // A request line such as "GET /seg?c=abc&n=7 HTTP/1.1" splits on
                            // spaces into three parts, and part 1 is the target. A null line or
                            // one with fewer than two parts gets no response before the socket
                            // closes.
                            String line = bufferedReader.readLine();
                            if (line != null) {
                                List parts = StringsKt.split(line, new String[]{" "}, false, 0);
                                if (parts.size() >= 2) {
                                    String requestTarget = (String) parts.get(1);
                                    // For "/seg?c=abc&n=7" this gives path "/seg" and query
                                    // "c=abc&n=7"; without a '?' the whole target is the path and
                                    // the query is empty.
                                    int queryStart = requestTarget.indexOf('?');
                                    String path;
                                    if (queryStart >= 0) {
                                        path = requestTarget.substring(0, queryStart);
                                    } else {
                                        path = requestTarget;
                                    }
                                    String query;
                                    if (queryStart >= 0) {
                                        query = requestTarget.substring(queryStart + 1);
                                    } else {
                                        query = "";
                                    }
                                    Map params = HlsProxy.parseQuery(query);
                                    String userAgent = null;
                                    // Headers are read up to the blank line that ends them or to
                                    // end of stream. Only User-Agent is kept: the prefix match
                                    // ignores case, and if the header repeats, the last one wins.
                                    while (true) {
                                        String header = bufferedReader.readLine();
                                        if (header == null || header.length() == 0) {
                                            break;
                                        }
                                        if (StringsKt.startsWith(header, "User-Agent:", true)) {
                                            // For "User-Agent:  VLC/3.0 " this yields "VLC/3.0";
                                            // the header itself is the fallback if no ':' is
                                            // found.
                                            userAgent = StringsKt.trim((CharSequence) StringsKt.substringAfter(header, ':', header)).toString();
                                            // an empty header value counts as no user agent
                                            if (userAgent.length() == 0) {
                                                userAgent = null;
                                            }
                                        }
                                    }
                                    // The path is compared exactly, so "/hls" and "/hls.m3u8"
                                    // share one handler and any other path, including one with a
                                    // trailing slash, gets a 404 "Not Found".
                                    switch (path) {
                                        case "/seg": {
                                            String channelId = (String) params.get("c");
                                            if (channelId == null) {
                                                channelId = "";
                                            }
                                            // A missing or non-numeric n gives index -1: "n=7"
                                            // becomes 7, while "n=abc" or no n becomes -1.
                                            String number = (String) params.get("n");
                                            int index = -1;
                                            if (number != null) {
                                                Integer parsed = StringsKt.toIntOrNull(number);
                                                if (parsed != null) {
                                                    index = parsed;
                                                }
                                            }
                                            HlsProxy.serveSegment(channelId, index, outputStream);
                                            break;
                                        }
                                        case "/hls":
                                        case "/hls.m3u8": {
                                            // A missing c or url is passed on as an empty string
                                            // rather than null.
                                            String channelId = (String) params.get("c");
                                            if (channelId == null) {
                                                channelId = "";
                                            }
                                            String url = (String) params.get("url");
                                            if (url == null) {
                                                url = "";
                                            }
                                            hlsProxy.servePlaylist(channelId, url, outputStream, userAgent);
                                            break;
                                        }
                                        default: {
                                            byte[] bytes = "Not Found".getBytes(Charsets.UTF_8);
                                            HlsProxy.respond(outputStream, 404, "text/plain", bytes);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while reading or answering is logged here, and the
                            // socket is still closed by the enclosing try.
                            Log.e("HlsProxy", "Cliente: " + e.getMessage());
                        }
                    }
                    return;
                }
                case 2:
                    // In the Android API a duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText((Context) target, (String) argument, 1).show();
                    return;
                case 3: {
                    DataChannel dataChannel = (DataChannel) target;
                    PeerConnection peerConnection = (PeerConnection) argument;
                    // every step is attempted even when an earlier one fails
                    try {
                        if (dataChannel != null) {
                            dataChannel.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (dataChannel != null) {
                            dataChannel.dispose();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (peerConnection != null) {
                            peerConnection.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (peerConnection != null) {
                            peerConnection.dispose();
                        }
                    } catch (Throwable ignored) {
                    }
                    return;
                }
                case 4: {
                    Job job = (Job) target;
                    JobResult result = (JobResult) argument;
                    // The action runs first, then the result is stored on the job, then onDone
                    // runs, so onDone sees job.result set. If the action throws, neither of the
                    // later two steps happens.
                    result.action.run();
                    job.result = result;
                    job.onDone.run();
                    return;
                }
                case 5: {
                    JobQueue queue = (JobQueue) target;
                    Job job = (Job) argument;
                    // All queue bookkeeping happens under the queue's own monitor, so pending,
                    // finished and byKey change together.
                    synchronized (queue) {
                        // The snapshot is copied before this job is added to finished, so it holds
                        // only the jobs finished earlier. Those are dispatched again after this
                        // one.
                        HashSet snapshot = new HashSet<>(queue.finished);
                        queue.pending.remove(job);
                        queue.finished.add(job);
                        JobResult result = job.result;
                        Holder handle;
                        // A null result, a null handle or a state that is not persistent all count
                        // as non-persistent. Even then, the byKey entry is removed only when the
                        // result has a non-null key.
                        if (result == null || (handle = result.handle) == null || !((JobState) handle.value).isPersistent()) {
                            JobResult current = job.result;
                            if ((current != null ? current.key() : null) != null) {
                                HashMap byKey = queue.byKey;
                                JobResult latest = job.result;
                                byKey.remove(latest != null ? latest.key() : null);
                            }
                        }
                        queue.dispatch(job);
                        for (Job other : (HashSet<Job>) snapshot) {
                            queue.dispatch(other);
                        }
                    }
                    return;
                }
                case 6: {
                    ValueSource valueSource = (ValueSource) target;
                    ((ValueSink) argument).accept(valueSource.get());
                    return;
                }
                case 7: {
                    PlayerCore core = (PlayerCore) target;
                    StateUpdate update = (StateUpdate) argument;
                    // Acks are subtracted first, and the state is applied only once the count
                    // reaches zero: with 3 pending and 2 acks, 1 remains and nothing is applied
                    // yet.
                    int remaining = core.pendingUpdates -= update.operationAcks;
                    // A reason from an earlier partial update is kept on the core until the state
                    // is finally applied, where hasPendingReason is cleared.
                    if (update.hasReason) {
                        core.pendingReason = update.reason;
                        core.hasPendingReason = true;
                    }
                    if (remaining == 0) {
                        MediaTimeline timeline = ((PlaybackState) update.state).timeline;
                        // Only a change from a non-empty to an empty timeline resets the cached
                        // index to -1 and the cached position to 0.
                        if (!core.state.timeline.isEmpty() && timeline.isEmpty()) {
                            core.cachedIndex = -1;
                            core.cachedPosition = 0L;
                        }
                        if (!timeline.isEmpty()) {
                            List parts = Arrays.asList(((CompositeTimeline) timeline).parts);
                            // checkState throws if the composite has a different number of parts
                            // than there are holders. Otherwise each holder gets the part at its
                            // own index.
                            Checks.checkState(parts.size() == core.holders.size());
                            for (int index = 0; index < parts.size(); index++) {
                                ((SourceHolder) core.holders.get(index)).timeline = (MediaTimeline) parts.get(index);
                            }
                        }
                        long position = -9223372036854775807L;
                        boolean changed = true;
                        if (core.hasPendingReason) {
                            // An update with the same period id and a requested position equal to
                            // the current position is treated as unchanged.
                            if (((PlaybackState) update.state).periodId.equals(core.state.periodId)
                                    && ((PlaybackState) update.state).requestedPosition == core.state.currentPosition) {
                                changed = false;
                            }
                            if (changed) {
                                // For a non-empty timeline and a top-level period, the period is
                                // looked up into core.period and its window offset is added: a
                                // requested 5000 with an offset of 2000 gives 7000. Otherwise the
                                // requested position is used as is.
                                if (!timeline.isEmpty() && !((PlaybackState) update.state).periodId.isSubPeriod()) {
                                    PlaybackState state = (PlaybackState) update.state;
                                    PeriodId periodId = state.periodId;
                                    long requested = state.requestedPosition;
                                    Object uid = periodId.uid;
                                    PeriodInfo period = core.period;
                                    timeline.getPeriod(uid, period);
                                    position = requested + period.windowOffset;
                                } else {
                                    position = ((PlaybackState) update.state).requestedPosition;
                                }
                            }
                        } else {
                            // Without a pending reason, the position stays at the constant and
                            // changed is false.
                            position = -9223372036854775807L;
                            changed = false;
                        }
                        core.hasPendingReason = false;
                        core.applyState((PlaybackState) update.state, 1, changed, core.pendingReason, position, -1);
                    }
                    return;
                }
                case 8: {
                    A_2 videoListener = (A_2) target;
                    FrameSize size = (FrameSize) argument;
                    B_2 listener = videoListener.b;
                    int sdk = Platform.sdkInt;
                    ((CoreListener) listener).owner.listeners.sendEvent(25, new SizeEvent(size));
                    return;
                }
                case 9: {
                    A_2 videoListener = (A_2) target;
                    TrackFormat format = (TrackFormat) argument;
                    B_2 listener = videoListener.b;
                    int sdk = Platform.sdkInt;
                    PlayerCore core = ((CoreListener) listener).owner;
                    // The format is stored on the core before the event is reported, so the
                    // collector's report comes after the update.
                    core.videoFormat = format;
                    EventCollector collector = core.collector;
                    collector.report(collector.currentTime(), 1017, new EventAction(14));
                    return;
                }
                case 10: {
                    AudioDispatcher dispatcher = (AudioDispatcher) target;
                    TrackFormat format = (TrackFormat) argument;
                    AudioListener listener = dispatcher.listener;
                    int sdk = Platform.sdkInt;
                    PlayerCore core = ((CoreListener) listener).owner;
                    core.audioFormat = format;
                    EventCollector collector = core.collector;
                    collector.report(collector.currentTime(), 1009, new EventAction(16));
                    return;
                }
                case 11: {
                    AudioDispatcher dispatcher = (AudioDispatcher) target;
                    // takes the counters' lock once before reporting
                    synchronized ((Counters) argument) {
                    }
                    AudioListener listener = dispatcher.listener;
                    int sdk = Platform.sdkInt;
                    PlayerCore core = ((CoreListener) listener).owner;
                    EventCollector collector = core.collector;
                    // The report is timed for the tracker's reading period id, and the audio
                    // format is cleared only after the report.
                    collector.report(collector.timeFor((PeriodId) collector.tracker.readingId), 1013, new EventAction(12));
                    core.audioFormat = null;
                    return;
                }
                case 12:
                    ((OutputController) target).onConfig((OutputConfig) argument);
                    return;
                case 13:
                    MainActivity.dispatchEvent((MainActivity) target, (Map) argument);
                    return;
                case 14: {
                    StreamTracker tracker = (StreamTracker) target;
                    Rendition rendition = (Rendition) argument;
                    Holder handle = tracker.handle;
                    Uri uri = rendition.url;
                    ((PlaylistBundle) ((TrackerHost) handle.value).playlists.bundles.get(uri)).refresh(true);
                    return;
                }
                case 15: {
                    PlaylistBundle bundle = (PlaylistBundle) target;
                    Uri uri = (Uri) argument;
                    // The loading flag is cleared before load is called with the same URI.
                    bundle.loading = false;
                    bundle.load(uri);
                    return;
                }
                case 16:
                    ((Callback) target).accept(argument);
                    return;
                case 17: {
                    ProgressiveSource progressive = (ProgressiveSource) target;
                    SeekIndex seekIndex = (SeekIndex) argument;
                    // With metadata present, the stored index is a FixedSeekIndex built from the
                    // constant instead, but the duration is still read from the supplied index.
                    progressive.seekIndex = progressive.metadata == null ? seekIndex : new FixedSeekIndex(-9223372036854775807L);
                    progressive.durationUs = seekIndex.durationUs();
                    boolean unbounded = false;
                    // The source is unbounded only when its length is unknown and the index
                    // reports that constant as its duration; mode then becomes 7, and 1 otherwise.
                    if (!progressive.lengthKnown && seekIndex.durationUs() == -9223372036854775807L) {
                        unbounded = true;
                    }
                    progressive.unbounded = unbounded;
                    progressive.mode = unbounded ? 7 : 1;
                    // A prepared source reports duration, seekability and unboundedness to its
                    // listener; an unprepared one gets maybeFinish instead.
                    if (progressive.prepared) {
                        progressive.listener.onSourceInfo(progressive.durationUs, seekIndex.isSeekable(), progressive.unbounded);
                    } else {
                        progressive.maybeFinish();
                    }
                    return;
                }
                default:
                    ((FontCallback) target).deliver((Typeface) argument);
                    return;
            }
        } catch (Throwable thrown) {
            // rethrow never returns; it is written as a throw only so that this branch ends.
            throw rethrow(thrown);
        }
    }

    public DispatchTask(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The reuse argument is not stored; only the target, the format and the mode are kept.
     */
    public DispatchTask(Object target, TrackFormat format, ReuseInfo reuse, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = format;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
