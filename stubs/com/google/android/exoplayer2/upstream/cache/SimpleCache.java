// Stand-in for ExoPlayer 2's SimpleCache (exoplayer-core), not served here: one file per key in a folder, whole files only, with evictor callbacks.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".v1.exo";
    private static final String PARTIAL_SUFFIX = ".part";

    private final File cacheDir;
    private final CacheEvictor evictor;
    /**
     * Each key has one span here, always starting at 0; ExoPlayer's SimpleCache keeps several
     * spans per key at any positions.
     */
    private final Map<String, CacheSpan> spans = new HashMap<>();
    private final Map<File, String> pendingFiles = new HashMap<>();
    private long totalSpace;
    private boolean released;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        // Any number of instances may share a folder here; ExoPlayer's SimpleCache throws
        // IllegalStateException when another instance already uses the folder.
        synchronized (this) {
            cacheDir.mkdirs();
            evictor.onCacheInitialized();
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.endsWith(PARTIAL_SUFFIX)) {
                        file.delete();
                    } else if (name.endsWith(SUFFIX)) {
                        String key = decode(name.substring(0, name.length() - SUFFIX.length()));
                        addSpan(new CacheSpan(key, 0, file.length(), file.lastModified(), file));
                    }
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        released = true;
        for (File file : pendingFiles.keySet()) file.delete();
        pendingFiles.clear();
    }

    @Override
    public synchronized NavigableSet<CacheSpan> getCachedSpans(String key) {
        TreeSet<CacheSpan> result = new TreeSet<>();
        CacheSpan span = spans.get(key);
        if (span != null) result.add(span);
        return result;
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(spans.keySet());
    }

    @Override
    public synchronized long getCacheSpace() {
        return totalSpace;
    }

    @Override
    public synchronized File startFile(String key, long position, long length) {
        // This stub returns null when the key is cached, pending or the cache is released;
        // ExoPlayer's startFile gives no null and needs the key locked by startReadWrite first.
        if (released || spans.containsKey(key) || pendingFiles.containsValue(key)) return null;
        evictor.onStartFile(this, key, position, length);
        File file = new File(cacheDir, encode(key) + PARTIAL_SUFFIX);
        pendingFiles.put(file, key);
        return file;
    }

    @Override
    public synchronized void commitFile(File file) {
        String key = pendingFiles.remove(file);
        if (key == null || released) {
            file.delete();
            return;
        }
        File dest = new File(cacheDir, encode(key) + SUFFIX);
        if (!file.renameTo(dest)) {
            file.delete();
            return;
        }
        long now = System.currentTimeMillis();
        dest.setLastModified(now);
        addSpan(new CacheSpan(key, 0, dest.length(), now, dest));
    }

    /** Drops a file started with startFile that could not be completed. */
    synchronized void abandonFile(File file) {
        pendingFiles.remove(file);
        file.delete();
    }

    /** Marks the key's span as just used (reads call this). */
    synchronized void touch(String key) {
        CacheSpan old = spans.get(key);
        if (old == null) return;
        long now = System.currentTimeMillis();
        old.file.setLastModified(now);
        CacheSpan touched = new CacheSpan(key, old.position, old.length, now, old.file);
        spans.put(key, touched);
        evictor.onSpanTouched(this, old, touched);
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        CacheSpan current = spans.get(span.key);
        if (current == null || current.file == null || !current.file.equals(span.file)) return;
        spans.remove(span.key);
        totalSpace -= current.length;
        current.file.delete();
        evictor.onSpanRemoved(this, current);
    }

    @Override
    public synchronized long getCachedLength(String key, long position, long length) {
        CacheSpan span = spans.get(key);
        if (span == null || position >= span.length) return 0;
        long available = span.length - position;
        return length == C.LENGTH_UNSET ? available : Math.min(available, length);
    }

    @Override
    public synchronized long getContentLength(String key) {
        CacheSpan span = spans.get(key);
        return span == null ? C.LENGTH_UNSET : span.length;
    }

    private void addSpan(CacheSpan span) {
        spans.put(span.key, span);
        totalSpace += span.length;
        evictor.onSpanAdded(this, span);
    }

    private static String encode(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
