// Stand-in for ExoPlayer 2's SimpleExoPlayer (exoplayer-core), not served here: plays the playlist of a MediaSource
// item by item through android.media.MediaPlayer (which Robolectric shadows), reports state changes, item transitions
// and errors to the listeners on the player's looper, and fills the cache of a CacheDataSource while an item streams.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;

import java.io.IOException;
import java.util.NavigableSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays a MediaSource playlist one item at a time through android.media.MediaPlayer instead of
 * ExoPlayer's renderers, creating each item's period from its timeline window's uid and playing
 * its uri, or the first cached span's file. Player state lives in plain fields changed on the
 * handler's looper; listener events are posted there and dropped once released. Completion starts
 * the next window, while errors become a source ExoPlaybackException and drop the state to IDLE.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Allocator allocator = new Allocator() { };
    private final AtomicBoolean released = new AtomicBoolean();
    private final MediaSource.SourceInfoRefreshListener refreshListener = this::onSourceInfoRefreshed;

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private boolean awaitingFirstTimeline;
    private int currentWindowIndex;
    private Object currentUid;
    private MediaPeriod currentPeriod;
    private MediaPlayer mediaPlayer;
    private boolean mediaPlayerPrepared;
    /** Reason of the discontinuity to report once the item now loading is prepared, or -1. */
    private int pendingDiscontinuity = -1;

    /**
     * The renderers factory, track selector, load control, bandwidth meter and DRM argument are
     * all ignored here, while ExoPlayer builds its rendering and loading from them.
     */
    protected SimpleExoPlayer(Context context, DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
                              DefaultLoadControl loadControl, DefaultBandwidthMeter bandwidthMeter, Object drmSessionManager,
                              Looper looper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public Looper getApplicationLooper() {
        return handler.getLooper();
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource source) {
        runOnPlayerThread(() -> {
            if (released.get()) return;
            if (mediaSource != null) {
                releaseCurrentItem();
                mediaSource.releaseSource(refreshListener);
            }
            mediaSource = source;
            timeline = Timeline.EMPTY;
            currentWindowIndex = 0;
            currentUid = null;
            awaitingFirstTimeline = true;
            setPlaybackState(STATE_BUFFERING);
            source.prepareSource(this, true, refreshListener, null);
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        runOnPlayerThread(() -> {
            if (this.playWhenReady == playWhenReady) return;
            this.playWhenReady = playWhenReady;
            if (mediaPlayer != null && mediaPlayerPrepared) {
                if (playWhenReady) mediaPlayer.start(); else mediaPlayer.pause();
            }
            // As in ExoPlayer 2.9, this change reaches the listeners at once, within the call.
            for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
        runOnPlayerThread(() -> {
            if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
        });
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        runOnPlayerThread(() -> {
            // A window index out of range is silently ignored here, unlike ExoPlayer, which throws
            // IllegalSeekPositionException for an index past a non-empty timeline.
            if (mediaSource == null || windowIndex < 0 || windowIndex >= timeline.getWindowCount()) return;
            if (windowIndex == currentWindowIndex && mediaPlayer != null && mediaPlayerPrepared) {
                mediaPlayer.seekTo(positionMs == C.TIME_UNSET ? 0 : (int) positionMs);
                dispatch(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
                dispatch(Player.EventListener::onSeekProcessed);
                return;
            }
            releaseCurrentItem();
            dispatch(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
            setPlaybackState(STATE_BUFFERING);
            // Seeking to another item ignores positionMs, so the item starts from its beginning,
            // unlike ExoPlayer, which starts it at the given position.
            startWindow(windowIndex, -1);
            dispatch(Player.EventListener::onSeekProcessed);
        });
    }

    @Override
    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    @Override
    public int getNextWindowIndex() {
        // This is always the plain next index, as no repeat or shuffle mode exists here; ExoPlayer
        // asks the timeline with both.
        return currentWindowIndex + 1 < timeline.getWindowCount() ? currentWindowIndex + 1 : C.INDEX_UNSET;
    }

    @Override
    public int getPreviousWindowIndex() {
        return currentWindowIndex - 1 >= 0 && currentWindowIndex - 1 < timeline.getWindowCount() ? currentWindowIndex - 1 : C.INDEX_UNSET;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !mediaPlayerPrepared) return C.TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || !mediaPlayerPrepared) return 0;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public void release() {
        if (released.getAndSet(true)) return;
        runOnPlayerThread(() -> {
            releaseCurrentItem();
            if (mediaSource != null) mediaSource.releaseSource(refreshListener);
            mediaSource = null;
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
        });
    }

    private void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object manifest) {
        runOnPlayerThread(() -> {
            if (released.get() || mediaSource == null) return;
            int reason = awaitingFirstTimeline ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC;
            boolean first = awaitingFirstTimeline;
            awaitingFirstTimeline = false;
            timeline = newTimeline;
            dispatch(l -> l.onTimelineChanged(newTimeline, manifest, reason));
            if (currentUid != null) {
                int index = newTimeline.getIndexOfPeriod(currentUid);
                if (index != C.INDEX_UNSET) {
                    currentWindowIndex = index;
                    return;
                }
                // The playing item left the playlist: go on with the item now at its place.
                releaseCurrentItem();
                if (playbackState == STATE_ENDED || playbackState == STATE_IDLE) return;
                if (currentWindowIndex < newTimeline.getWindowCount()) {
                    startWindow(currentWindowIndex, DISCONTINUITY_REASON_PERIOD_TRANSITION);
                } else {
                    setPlaybackState(STATE_ENDED);
                }
            } else if (playbackState == STATE_BUFFERING) {
                if (!newTimeline.isEmpty()) {
                    startWindow(Math.min(currentWindowIndex, newTimeline.getWindowCount() - 1), -1);
                } else if (first) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
    }

    private void startWindow(int windowIndex, int discontinuityReason) {
        Timeline.Window window = timeline.getWindow(windowIndex, new Timeline.Window());
        currentWindowIndex = windowIndex;
        currentUid = window.uid;
        pendingDiscontinuity = discontinuityReason;
        try {
            currentPeriod = mediaSource.createPeriod(new MediaSource.MediaPeriodId(window.uid), allocator);
            if (!(currentPeriod instanceof ExtractorMediaPeriod)) {
                throw new IOException("Unsupported media period " + currentPeriod);
            }
            ExtractorMediaPeriod period = (ExtractorMediaPeriod) currentPeriod;
            String path = period.uri.toString();
            if (period.dataSourceFactory != null) {
                DataSource dataSource = period.dataSourceFactory.createDataSource();
                if (dataSource instanceof CacheDataSource) {
                    DataSpec dataSpec = new DataSpec(period.uri, 0, C.LENGTH_UNSET, period.customCacheKey);
                    Cache cache = ((CacheDataSource) dataSource).getCache();
                    NavigableSet<CacheSpan> spans = cache.getCachedSpans(CacheUtil.getKey(dataSpec));
                    if (!spans.isEmpty() && spans.first().file != null) {
                        path = spans.first().file.getAbsolutePath();
                        // Reading through the cache marks the key as recently used.
                        dataSource.open(dataSpec);
                        dataSource.close();
                    } else {
                        // The cache is filled by a second download on its own thread while
                        // MediaPlayer streams the uri itself, unlike ExoPlayer, which writes the
                        // cache from the bytes it plays.
                        startCaching(dataSpec, cache, dataSource);
                    }
                }
            }
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            mediaPlayerPrepared = false;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setVolume(volume, volume);
            player.setOnPreparedListener(this::onMediaPlayerPrepared);
            player.setOnCompletionListener(this::onMediaPlayerCompleted);
            player.setOnErrorListener(this::onMediaPlayerError);
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new IOException(e));
        }
    }

    private void startCaching(DataSpec dataSpec, Cache cache, DataSource dataSource) {
        Thread thread = new Thread(() -> {
            try {
                CacheUtil.cache(dataSpec, cache, dataSource, null, released);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Caching " + dataSpec.uri + " failed: " + e);
            }
        }, "ExoPlayer:cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void onMediaPlayerPrepared(MediaPlayer player) {
        if (player != mediaPlayer) return;
        mediaPlayerPrepared = true;
        if (playWhenReady) player.start();
        int reason = pendingDiscontinuity;
        pendingDiscontinuity = -1;
        if (reason >= 0) dispatch(l -> l.onPositionDiscontinuity(reason));
        setPlaybackState(STATE_READY);
    }

    private void onMediaPlayerCompleted(MediaPlayer player) {
        if (player != mediaPlayer) return;
        int next = getNextWindowIndex();
        releaseCurrentItem();
        if (next != C.INDEX_UNSET) {
            // The state stays READY across the transition, as when the next item is buffered.
            startWindow(next, DISCONTINUITY_REASON_PERIOD_TRANSITION);
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private boolean onMediaPlayerError(MediaPlayer player, int what, int extra) {
        if (player != mediaPlayer) return true;
        fail(new IOException("MediaPlayer error " + what + "/" + extra));
        return true;
    }

    private void fail(IOException cause) {
        Log.w(TAG, "Playback failed: " + cause);
        releaseCurrentItem();
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        dispatch(l -> l.onPlayerError(error));
        setPlaybackState(STATE_IDLE);
    }

    private void releaseCurrentItem() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            mediaPlayerPrepared = false;
            try {
                player.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "MediaPlayer release failed: " + e);
            }
        }
        if (currentPeriod != null && mediaSource != null) mediaSource.releasePeriod(currentPeriod);
        currentPeriod = null;
        pendingDiscontinuity = -1;
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        final boolean whenReady = playWhenReady;
        dispatch(l -> l.onPlayerStateChanged(whenReady, state));
    }

    private interface ListenerCall {
        void call(Player.EventListener listener);
    }

    /** Listener calls reach the listeners on the player's looper after the current call returns. */
    private void dispatch(ListenerCall call) {
        handler.post(() -> {
            if (released.get()) return;
            for (Player.EventListener listener : listeners) call.call(listener);
        });
    }

    private void runOnPlayerThread(Runnable runnable) {
        // A call from another thread is posted, so getters such as getPlayWhenReady still show the
        // old value until the looper runs it, unlike ExoPlayer, which updates them within the
        // call.
        if (Looper.myLooper() == handler.getLooper()) runnable.run(); else handler.post(runnable);
    }
}
