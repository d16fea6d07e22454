/*
 * Finds the current process name by reading /proc/<pid>/cmdline and caches it in static fields. A
 * failed read leaves the cache null, so the next call tries again. openProcReader relaxes
 * StrictMode disk-read checks only while the file is being opened.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
    private static int pid = 0;
    private static String processName = null;

    public static String getProcessName() {
        if (processName == null) {
            if (pid == 0) {
                pid = android.os.Process.myPid();
            }
            // For example, pid 1234 reads /proc/1234/cmdline.
            processName = readCmdline(pid);
        }
        return processName;
    }

    private static String readCmdline(int pid) {
        // A pid of zero or less returns null without touching the file system.
        if (pid <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = openProcReader(new StringBuilder(25).append("/proc/").append(pid).append("/cmdline").toString());
            // trim strips every leading and trailing char at or below space, including NUL
            // characters.
            return bufferedReader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            // closeQuietly also covers the case where opening failed and the reader is still null.
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    private static BufferedReader openProcReader(String file) throws IOException {
        // The previous policy is restored in finally, so the relaxed policy never outlasts the
        // open.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            return bufferedReader;
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
