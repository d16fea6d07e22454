/*
 * Reads single-value cpufreq files of core 0 and returns their first line trimmed, as text, so
 * callers can show it without parsing. All three readers go through read, which turns any failure
 * into "N/A".
 */
package club.daltelio.baselibrary.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU frequencies of the first core, in kHz as the kernel reports them; "N/A" when the file
 * cannot be read.
 */
public class CpuFreqReader {

    private static final String CPU0 = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static String readMaxFreq() {
        return read(CPU0 + "cpuinfo_max_freq");
    }

    public static String readMinFreq() {
        return read(CPU0 + "cpuinfo_min_freq");
    }

    public static String readScalingCurFreq() {
        return read(CPU0 + "scaling_cur_freq");
    }

    /**
     * An empty file yields no first line, and a missing or unreadable one throws. Both give "N/A",
     * so callers never see null.
     */
    private static String read(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line != null ? line.trim() : "N/A";
        } catch (IOException e) {
            return "N/A";
        }
    }
}
