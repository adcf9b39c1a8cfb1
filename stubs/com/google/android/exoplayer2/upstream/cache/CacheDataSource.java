// Stand-in for ExoPlayer 2's CacheDataSource (exoplayer-core), not served here: reads a key from the cache, else reads upstream and writes the cache as it goes.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NavigableSet;

public final class CacheDataSource implements DataSource {
    private final Cache cache;
    private final DataSource upstream;

    private Uri uri;
    private InputStream cacheInput;
    private boolean readingUpstream;
    private File writeFile;
    private OutputStream writeOutput;
    private long expectedLength;
    private long written;
    private boolean endOfInput;

    public CacheDataSource(Cache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    public Cache getCache() {
        return cache;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        endOfInput = false;
        written = 0;
        String key = CacheUtil.getKey(dataSpec);
        NavigableSet<CacheSpan> spans = cache.getCachedSpans(key);
        if (!spans.isEmpty()) {
            // Only the first span is read here, and it serves the whole request; ExoPlayer reads
            // span by span and fetches any gap upstream.
            CacheSpan span = spans.first();
            cacheInput = new FileInputStream(span.file);
            long skipped = 0;
            while (skipped < dataSpec.position) {
                long n = cacheInput.skip(dataSpec.position - skipped);
                if (n <= 0) break;
                skipped += n;
            }
            if (cache instanceof SimpleCache) ((SimpleCache) cache).touch(key);
            long available = Math.max(0, span.length - dataSpec.position);
            return dataSpec.length == C.LENGTH_UNSET ? available : Math.min(available, dataSpec.length);
        }
        expectedLength = upstream.open(dataSpec);
        readingUpstream = true;
        // Only a read of the whole content from its start is written to the cache.
        if (dataSpec.position == 0 && dataSpec.length == C.LENGTH_UNSET) {
            writeFile = cache.startFile(key, 0, expectedLength);
            if (writeFile != null) writeOutput = new FileOutputStream(writeFile);
        }
        return expectedLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (cacheInput != null) return cacheInput.read(buffer, offset, readLength);
        int n = upstream.read(buffer, offset, readLength);
        if (n == -1) {
            endOfInput = true;
        } else if (writeOutput != null) {
            writeOutput.write(buffer, offset, n);
            written += n;
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cacheInput != null) cacheInput.close();
            if (readingUpstream) upstream.close();
        } finally {
            cacheInput = null;
            readingUpstream = false;
            if (writeOutput != null) {
                boolean complete = endOfInput && (expectedLength == C.LENGTH_UNSET || written == expectedLength);
                try {
                    writeOutput.close();
                } finally {
                    // An unfinished write is discarded here; ExoPlayer's cache sink commits the
                    // bytes written so far as a span.
                    if (complete) {
                        cache.commitFile(writeFile);
                    } else if (cache instanceof SimpleCache) {
                        ((SimpleCache) cache).abandonFile(writeFile);
                    } else {
                        writeFile.delete();
                    }
                }
            }
            writeOutput = null;
            writeFile = null;
        }
    }
}
