// Stand-in for ExoPlayer's SimpleCache: one file a resource in a folder, holding its bytes from the start.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each resource as one .data file of its bytes from offset 0 plus a .meta file holding its
 * key and length, both named by the key's SHA-1 in hex; ExoPlayer's SimpleCache instead keeps
 * separate span files with a content index, so here a resource can only grow from its end.
 */
public final class SimpleCache implements Cache {

    private static final String DATA_SUFFIX = ".data";
    private static final String META_SUFFIX = ".meta";

    private final File cacheDir;
    private final CacheEvictor evictor;
    /** name (hash) -> key, for the resources seen by this instance or found on disk. */
    private final Map<String, String> keys = new HashMap<>();
    private final Set<String> writing = new HashSet<>();

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this(cacheDir, evictor, null);
    }

    /**
     * databaseProvider is ignored here, while ExoPlayer keeps its content index in that database
     * when one is given.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        // Unlike ExoPlayer, no folder lock is taken, so a second instance on the same folder does
        // not throw IllegalStateException.
        cacheDir.mkdirs();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(META_SUFFIX)) {
                    String base = name.substring(0, name.length() - META_SUFFIX.length());
                    String key = readMeta(file, null);
                    if (key != null) {
                        keys.put(base, key);
                    }
                }
            }
        }
        evictor.onCacheInitialized();
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        if (length == C.LENGTH_UNSET) {
            long contentLength = getContentLength(key);
            return contentLength != C.LENGTH_UNSET && dataFile(key).length() >= contentLength;
        }
        return dataFile(key).length() >= position + length;
    }

    @Override
    public synchronized long getCachedLength(String key, long position, long length) {
        long available = dataFile(key).length() - position;
        if (available <= 0) {
            // Gives 0 when nothing is cached at position, where ExoPlayer returns minus the length
            // of the uncached gap starting there.
            return 0;
        }
        return length == C.LENGTH_UNSET ? available : Math.min(available, length);
    }

    @Override
    public synchronized long getCacheSpace() {
        long total = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(DATA_SUFFIX)) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(keys.values());
    }

    @Override
    public synchronized void removeResource(String key) {
        if (writing.contains(key)) {
            return;
        }
        dataFile(key).delete();
        metaFile(key).delete();
        keys.remove(name(key));
    }

    @Override
    public synchronized void release() {
        // Only drops the write locks; ExoPlayer's release also frees the folder lock, and the
        // instance must not be used after it.
        writing.clear();
    }

    /** Total length of the resource when known, else C.LENGTH_UNSET. */
    synchronized long getContentLength(String key) {
        File meta = metaFile(key);
        if (!meta.exists()) {
            return C.LENGTH_UNSET;
        }
        long[] length = {C.LENGTH_UNSET};
        readMeta(meta, length);
        return length[0];
    }

    synchronized void setContentLength(String key, long contentLength) {
        keys.put(name(key), key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(metaFile(key)))) {
            out.writeUTF(key);
            out.writeLong(contentLength);
        } catch (IOException ignored) {
            // The length is a hint only; without it readers ask upstream.
        }
    }

    /** The file holding the resource's bytes from position 0; touched as used. */
    synchronized File dataFileForRead(String key) {
        File file = dataFile(key);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    /** Takes the write lock of key when its cached bytes end at position; returns the file or null. */
    synchronized File startWrite(String key, long position) {
        File file = dataFile(key);
        if (writing.contains(key) || file.length() != position) {
            return null;
        }
        evictor.onStartFile(this, key, position, C.LENGTH_UNSET);
        cacheDir.mkdirs();
        writing.add(key);
        keys.put(name(key), key);
        if (!metaFile(key).exists()) {
            setContentLength(key, C.LENGTH_UNSET);
        }
        return file;
    }

    synchronized void wrote(String key, long bytes) {
        evictor.onStartFile(this, key, dataFile(key).length(), 0);
    }

    synchronized void endWrite(String key) {
        writing.remove(key);
    }

    /** Deletes least recently used resources (never keepKey or one being written) until at most maxBytes remain. */
    synchronized void evictLeastRecentlyUsed(long maxBytes, String keepKey) {
        long total = getCacheSpace();
        if (total <= maxBytes) {
            return;
        }
        List<File> files = new ArrayList<>();
        File[] all = cacheDir.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.getName().endsWith(DATA_SUFFIX)) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        String keepName = name(keepKey);
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            String base = file.getName().substring(0, file.getName().length() - DATA_SUFFIX.length());
            String key = keys.get(base);
            if (base.equals(keepName) || (key != null && writing.contains(key))) {
                continue;
            }
            total -= file.length();
            file.delete();
            new File(cacheDir, base + META_SUFFIX).delete();
            keys.remove(base);
        }
    }

    private File dataFile(String key) {
        return new File(cacheDir, name(key) + DATA_SUFFIX);
    }

    private File metaFile(String key) {
        return new File(cacheDir, name(key) + META_SUFFIX);
    }

    private static String readMeta(File meta, long[] length) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(meta))) {
            String key = in.readUTF();
            if (length != null) {
                length[0] = in.readLong();
            }
            return key;
        } catch (IOException e) {
            return null;
        }
    }

    private static String name(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
