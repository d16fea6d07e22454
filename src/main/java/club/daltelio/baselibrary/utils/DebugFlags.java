/*
 * Reads the stored debug state once, at class load; later setDebugState calls aren't reflected.
 */
package club.daltelio.baselibrary.utils;

public class DebugFlags {
    //激活 debug实例
    public static boolean debugEnabled = AppPrefs.getInstance().isDebugState();
}
