/*
 * Gathers RAM and storage sizes for the device report, mostly as text formatted with
 * Formatter.formatFileSize. RAM comes from ActivityManager.MemoryInfo or the first line of
 * /proc/meminfo. Storage comes from StatFs on the data directory or the external storage
 * directory. Failures give an empty string, or for getStorageStats a StorageStats marked
 * unavailable with zero counts, so the report can still be built.
 */
package club.daltelio.baselibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory and storage figures of the device for the device report.
 */
public class MemoryInfoUtils {

    /**
     * The methods read no fields, so this one instance serves every caller.
     */
    public static final MemoryInfoUtils instance = new MemoryInfoUtils();

    /**
     * Block counts and byte sizes of the data partition.
     */
    public static class StorageStats {
        /**
         * False when StatFs could not read the partition; all counts are then 0.
         */
        private final boolean available;
        private final long totalBlocks;
        private final long freeBlocks;
        /**
         * Free blocks that apps may use. freeBlocks also counts blocks kept back for the system,
         * so it can be larger.
         */
        private final long availableBlocks;
        /**
         * Bytes per block; each byte getter multiplies its block count by this.
         */
        private final long blockByteSize;

        StorageStats(boolean available, long totalBlocks, long freeBlocks, long availableBlocks, long blockByteSize) {
            this.available = available;
            this.totalBlocks = totalBlocks;
            this.freeBlocks = freeBlocks;
            this.availableBlocks = availableBlocks;
            this.blockByteSize = blockByteSize;
        }

        public boolean isAvailable() {
            return available;
        }

        public long getTotalBlocks() {
            return totalBlocks;
        }

        public long getFreeBlocks() {
            return freeBlocks;
        }

        public long getAvailableBlocks() {
            return availableBlocks;
        }

        public long getBlockByteSize() {
            return blockByteSize;
        }

        public long getTotalBytes() {
            // E.g. 1,000,000 blocks of 4,096 bytes give 4,096,000,000. The product is a long, so
            // large partitions do not wrap.
            return totalBlocks * blockByteSize;
        }

        public long getFreeBytes() {
            return freeBlocks * blockByteSize;
        }

        public long getAvailableBytes() {
            return availableBlocks * blockByteSize;
        }

        @Override
        public String toString() {
            return "total=" + getTotalBytes() + " free=" + getFreeBytes() + " available=" + getAvailableBytes();
        }
    }

    public StorageStats getStorageStats() {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and the catch
            // turns any exception into the unavailable result.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return new StorageStats(true, stat.getBlockCountLong(), stat.getFreeBlocksLong(),
                    stat.getAvailableBlocksLong(), stat.getBlockSizeLong());
        } catch (Exception e) {
            return new StorageStats(false, 0, 0, 0, 0);
        }
    }

    /**
     * Total and available RAM, e.g. "3.7 GB / 1.2 GB".
     */
    public String getRamInfo(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Total comes first, then available, both from one MemoryInfo snapshot.
        return Formatter.formatFileSize(context, info.totalMem) + " / " + Formatter.formatFileSize(context, info.availMem);
    }

    /**
     * Total RAM as the system service reports it.
     */
    public String getRam1Size(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
    }

    /**
     * Total RAM as /proc/meminfo reports it.
     */
    public String getRam2Size(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            if (line != null) {
                // The first line reads like "MemTotal: 3900000 kB", so after splitting on
                // whitespace parts[1] is the size in kB. Multiplying by 1024 gives bytes, e.g.
                // 3,993,600,000.
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2) {
                    return Formatter.formatFileSize(context, Long.parseLong(parts[1]) * 1024);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // An unreadable file or a non-numeric field gives "", as does a first line with fewer
            // than two parts.
            return "";
        }
        return "";
    }

    public String getAvailableRam(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).availMem);
    }

    /**
     * Total and available size of internal (0) or external (1) storage, e.g. "64 GB / 20 GB".
     */
    public String getRomInfo(Context context, int which) {
        // Any value other than 0 selects external storage.
        File dir = which == 0 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
        return size(context, dir, false) + " / " + size(context, dir, true);
    }

    public String getInternalStorageSize(Context context) {
        return size(context, Environment.getDataDirectory(), false);
    }

    public String getInternalAvailableSize(Context context) {
        return size(context, Environment.getDataDirectory(), true);
    }

    public String getExternalStorageSize(Context context) {
        return size(context, Environment.getExternalStorageDirectory(), false);
    }

    public String getExternalAvailableSize(Context context) {
        return size(context, Environment.getExternalStorageDirectory(), true);
    }

    private static String size(Context context, File dir, boolean availableOnly) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // availableOnly picks the space apps may still use; otherwise the whole partition size
            // is formatted.
            long bytes = availableOnly ? stat.getAvailableBytes() : stat.getTotalBytes();
            return Formatter.formatFileSize(context, bytes);
        } catch (Exception e) {
            // Any failure, such as a path StatFs cannot stat, gives "" so that the combined texts
            // still build.
            return "";
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the MemoryInfo stays as constructed, so its sizes read as 0.
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }
}
