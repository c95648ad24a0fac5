/*
 * Keeps a byte cache on disk in one directory, with one file per key, and reads entries back as
 * raw bytes or as deserialized Java objects. Instances are shared through a static map, one per
 * directory and process, so repeated lookups for the same path reuse one DiskStore. Each read
 * first touches the file, which sets its modification time to now. It then checks for an optional
 * text expiry header at the start of the bytes. An expired entry returns null and is deleted once
 * the file is closed. DiskStore maps keys to file names and tracks timestamps, total size and file
 * count; a background scan fills in the size and count.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheStore {
    /**
     * The key is the absolute directory path plus "_" and the process id, so another process gets
     * its own instance for the same directory.
     */
    private static Map<String, CacheStore> instances = new HashMap<>();
    private DiskStore diskStore;
    public static CacheStore get(Context ctx) {
        return get(ctx, "ACache");
    }

    public static CacheStore get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // The defaults are 50,000,000 bytes and Integer.MAX_VALUE files, which become DiskStore's
        // maxSize and maxCount.
        return getInstance(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static CacheStore getInstance(File cacheDir, long max_size, int max_count) {
        // Concatenating the absolute File gives the same string as getAbsolutePath below, so the
        // lookup and the put use one key.
        CacheStore manager = instances.get(cacheDir.getAbsoluteFile() + getProcessKey());
        if (manager == null) {
            manager = new CacheStore(cacheDir, max_size, max_count);
            instances.put(cacheDir.getAbsolutePath() + getProcessKey(), manager);
        }
        return manager;
    }

    private static String getProcessKey() {
        return "_" + Process.myPid();
    }

    private CacheStore(File cacheDir, long max_size, int max_count) {
        // If the directory is missing and cannot be created, the lookup throws a RuntimeException
        // instead of returning a cache with no directory.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskStore = new DiskStore(cacheDir, max_size, max_count);
    }

    public byte[] getAsBytes(String key) {
        RandomAccessFile RAFile = null;
        boolean removeFile = false;
        try {
            // touch also records a timestamp for a key that has no file; a missing file then
            // returns null.
            File file = diskStore.touch(key);
            if (!file.exists()) {
                return null;
            }
            RAFile = new RandomAccessFile(file, "r");
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            if (!ExpiryHeader.isExpired(byteArray)) {
                return ExpiryHeader.stripExpiryHeader(byteArray);
            } else {
                // Deletion waits for the finally block, which closes the file first and then calls
                // remove.
                removeFile = true;
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (removeFile) remove(key);
        }
    }

    /**
     * Deserializes the stored bytes with ObjectInputStream. It returns null when the entry is
     * missing, has expired or fails to deserialize, and callers cannot tell these cases apart.
     */
    public Object getAsObject(String key) {
        byte[] data = getAsBytes(key);
        Object object = null;

        if (data != null) {
            ByteArrayInputStream byteStream = null;
            ObjectInputStream objectStream = null;

            try {
                byteStream = new ByteArrayInputStream(data);
                objectStream = new ObjectInputStream(byteStream);

                object = objectStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (objectStream != null) {
                    try {
                        objectStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return object;
    }

    /**
     * Returns true only if the key's file existed and was deleted. The key's timestamp entry is
     * refreshed, not dropped.
     */
    public boolean remove(String key) {
        return diskStore.remove(key);
    }

    /**
     * The header is 13 characters of save time in milliseconds, a '-' at index 13, the lifetime in
     * seconds, and one space, followed by the payload. Data without this shape never expires and
     * is returned unchanged.
     */
    private static class ExpiryHeader {

        private static boolean isExpired(byte[] data) {
            String[] timeAndExpiry = parseExpiryHeader(data);
            if (timeAndExpiry != null && timeAndExpiry.length == 2) {
                String firstData = timeAndExpiry[0];
                // Leading zeros are stripped before parsing. An all-zero time becomes an empty
                // string and Long.valueOf throws, which getAsBytes turns into null.
                while (firstData.startsWith("0"))
                    firstData = firstData.substring(1, firstData.length());
                long saveTime = Long.valueOf(firstData);
                long deleteAfter = Long.valueOf(timeAndExpiry[1]);
                // The lifetime is in seconds and the save time is in milliseconds. With "-60 ",
                // the entry expires once the current time passes the save time plus 60,000 ms.
                if (System.currentTimeMillis() > saveTime + deleteAfter * 1000) return true;
            }
            return false;
        }

        private static byte[] stripExpiryHeader(byte[] data) {
            if (hasExpiryHeader(data)) {
                return subArray(data, indexOfByte(data, ' ') + 1, data.length);
            }
            return data;
        }

        private static boolean hasExpiryHeader(byte[] data) {
            if (data != null) {
                // Requires more than 15 bytes, the dash at index 13, and the first space after
                // index 14, so at least one lifetime digit sits between the dash and the space.
                return data.length > 15 && data[13] == '-' && indexOfByte(data, ' ') > 14;
            }
            return false;
        }

        private static String[] parseExpiryHeader(byte[] data) {
            if (hasExpiryHeader(data)) {
                String saveTime = new String(subArray(data, 0, 13));
                String deleteAfter = new String(subArray(data, 14, indexOfByte(data, ' ')));
                return new String[]{saveTime, deleteAfter};
            } else {
                return null;
            }
        }

        private static int indexOfByte(byte[] data, char b) {
            int i;
            for (i = 0; i < data.length; i++) {
                if (data[i] == b) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Copies data[f, t) into a new array of length t - f. If t runs past the end, the tail
         * stays zero-filled; t < f throws.
         */
        private static byte[] subArray(byte[] data, int f, int t) {
            int len = t - f;
            if (len < 0)
                throw new IllegalArgumentException(f + " > " + t);
            byte[] datanew = new byte[len];
            System.arraycopy(data, f, datanew, 0, Math.min(data.length - f, len));
            return datanew;
        }
    }
    public class DiskStore {
        /**
         * Synchronized because the startup scan thread and the callers' threads both write to this
         * map.
         */
        private final Map<File, Long>
                timestamps = Collections.synchronizedMap(new HashMap<File, Long>());

        protected File cacheDir;
        private final long maxSize;
        // 最多多少个缓存文件
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        private DiskStore(File dir, long maxCacheSize, int maxCacheCount) {
            cacheDir = dir;
            maxSize = maxCacheSize;
            maxCount = maxCacheCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            // The scan runs on its own thread, so totalSize and fileCount stay zero until it
            // finishes and then take its totals.
            scanExistingFiles();
        }
        private void scanExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += sizeOf(cachedFile);
                            count += 1;
                            timestamps.put(cachedFile, cachedFile.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }
        private File touch(String key) {
            final File file = getFile(key);
            final Long lastModified = System.currentTimeMillis();
            file.setLastModified(lastModified);
            timestamps.put(file, lastModified);
            return file;
        }

        private File getFile(String key) {
            // The file name is the decimal hashCode of the key, so keys with equal hashes, such as
            // "Aa" and "BB" (both 2112), share one file.
            return new File(cacheDir, "" + key.hashCode());
        }

        private boolean remove(String key) {
            // Touching first updates the timestamp; delete returns false when there is no file.
            return touch(key).delete();
        }
        private long sizeOf(File file) {
            return file.length();
        }
    }
}
