// Stand-in for ExoPlayer 2's ConcatenatingMediaSource (exoplayer-core), not served here: a playlist of sources, one window each.
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins child sources into a playlist timeline of one window per child, keyed by a fresh uid
 * object per holder, and maps each created period back to its holder so it can be released. Each
 * change rebuilds the timeline and hands it straight to the player's listener.
 */
public class ConcatenatingMediaSource implements MediaSource {

    private static final class Holder {
        final MediaSource source;
        final Object uid = new Object();
        /**
         * Child timelines are dropped here, so windows never take a child's duration or updates,
         * unlike ExoPlayer, which merges them.
         */
        final SourceInfoRefreshListener childListener = (s, t, m) -> { };

        Holder(MediaSource source) {
            this.source = source;
        }
    }

    private final List<Holder> holders = new ArrayList<>();
    private final Map<MediaPeriod, Holder> periods = new IdentityHashMap<>();
    private ExoPlayer player;
    private SourceInfoRefreshListener listener;
    private TransferListener transferListener;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        for (MediaSource source : mediaSources) holders.add(new Holder(source));
    }

    public final synchronized void addMediaSource(MediaSource mediaSource) {
        addMediaSource(holders.size(), mediaSource, null);
    }

    public final synchronized void addMediaSource(MediaSource mediaSource, Runnable actionOnCompletion) {
        addMediaSource(holders.size(), mediaSource, actionOnCompletion);
    }

    public final synchronized void addMediaSource(int index, MediaSource mediaSource, Runnable actionOnCompletion) {
        Holder holder = new Holder(mediaSource);
        holders.add(index, holder);
        if (player != null) {
            mediaSource.prepareSource(player, false, holder.childListener, transferListener);
            notifyListener();
        }
        runOnCompletion(actionOnCompletion);
    }

    public final synchronized void removeMediaSource(int index) {
        removeMediaSource(index, null);
    }

    public final synchronized void removeMediaSource(int index, Runnable actionOnCompletion) {
        Holder holder = holders.remove(index);
        if (player != null) {
            holder.source.releaseSource(holder.childListener);
            notifyListener();
        }
        runOnCompletion(actionOnCompletion);
    }

    public final synchronized void clear() {
        while (!holders.isEmpty()) removeMediaSource(holders.size() - 1);
    }

    public final synchronized int getSize() {
        return holders.size();
    }

    public final synchronized MediaSource getMediaSource(int index) {
        return holders.get(index).source;
    }

    /**
     * Media source events are never delivered by this stub, unlike ExoPlayer.
     */
    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {}

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {}

    @Override
    public synchronized void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        this.player = player;
        this.listener = listener;
        this.transferListener = mediaTransferListener;
        for (Holder holder : holders) holder.source.prepareSource(player, false, holder.childListener, mediaTransferListener);
        notifyListener();
    }

    @Override
    public synchronized void maybeThrowSourceInfoRefreshError() throws java.io.IOException {
        for (Holder holder : holders) holder.source.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public synchronized MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        for (Holder holder : holders) {
            if (holder.uid == id.periodUid) {
                MediaPeriod period = holder.source.createPeriod(id, allocator);
                periods.put(period, holder);
                return period;
            }
        }
        throw new IllegalArgumentException("No source for period " + id.periodUid);
    }

    @Override
    public synchronized void releasePeriod(MediaPeriod mediaPeriod) {
        Holder holder = periods.remove(mediaPeriod);
        if (holder != null) holder.source.releasePeriod(mediaPeriod);
    }

    @Override
    public synchronized void releaseSource(SourceInfoRefreshListener listener) {
        if (player != null) {
            for (Holder holder : holders) holder.source.releaseSource(holder.childListener);
        }
        periods.clear();
        this.player = null;
        this.listener = null;
    }

    /**
     * Runs the action once the change is done: at once while no player holds this source, else
     * posted to the player's thread, after the call that made the change has returned.
     */
    private void runOnCompletion(Runnable actionOnCompletion) {
        if (actionOnCompletion == null) return;
        Looper looper = player != null ? player.getApplicationLooper() : null;
        if (looper == null) {
            actionOnCompletion.run();
        } else {
            new Handler(looper).post(actionOnCompletion);
        }
    }

    /**
     * The listener is called within the adding or removing call on the caller's thread, while
     * ExoPlayer applies playlist changes through the player's playback thread.
     */
    private void notifyListener() {
        if (listener != null) listener.onSourceInfoRefreshed(this, new PlaylistTimeline(new ArrayList<>(holders)), null);
    }

    private static final class PlaylistTimeline extends Timeline {
        private final List<Holder> holders;

        PlaylistTimeline(List<Holder> holders) {
            this.holders = holders;
        }

        @Override
        public int getWindowCount() {
            return holders.size();
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.uid = holders.get(windowIndex).uid;
            window.durationUs = C.TIME_UNSET;
            window.isSeekable = true;
            window.isDynamic = false;
            window.firstPeriodIndex = windowIndex;
            window.lastPeriodIndex = windowIndex;
            return window;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            for (int i = 0; i < holders.size(); i++) if (holders.get(i).uid == uid) return i;
            return C.INDEX_UNSET;
        }
    }
}
