/*
 * Saves each caught exception as a JSON trace file in app storage and later uploads all saved
 * traces in one report. handleException builds a payload from the stack trace, the library version
 * and context gathered from the registered providers, then writes it as a ".piotrace" file.
 * sendCrashLogs wraps every stored trace together with device fields and hands the JSON to the
 * reporter. The reporter calls back into this object, and a successful upload deletes the stored
 * trace files. Turning crash logging off also deletes them, and one shared instance is reached
 * through getInstance.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CrashLogger implements RequestCallback {

    /**
     * Matches only names ending in ".piotrace", the suffix handleException gives each file;
     * counting, reading and deleting traces all go through this filter.
     */
    private static final FilenameFilter TRACE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".piotrace");
        }
    };

    private static CrashLogger instance;
    /**
     * Held weakly so the context can still be collected, and the reference itself is what the
     * storage calls receive; the null checks below treat null as "not initialised".
     */
    private static WeakReference<Context> contextRef;

    private StorageManager storage;
    private CrashReportRequester reporter;
    private List<ContextProvider> contextProviders;
    /**
     * Rebuilt by collectContextData before every use and read by both handleException and
     * sendCrashLogs.
     */
    private Map<String, String> crashInfo;

    /**
     * Lazily creates a single instance; later calls ignore their context argument, and there is no
     * synchronization around the check.
     */
    static CrashLogger getInstance(Context context) {
        if (instance == null) {
            instance = new CrashLogger(context);
        }
        return instance;
    }

    private CrashLogger(Context context) {
        storage = new StorageManager(context);
        contextRef = new WeakReference<>(context);
        contextProviders = new ArrayList<>();
        // Has to come after contextRef is assigned, because registerDefaultProvider returns
        // without adding the device provider when contextRef is still null.
        registerDefaultProvider();

        reporter = CrashReportRequester.getInstance();
        reporter.init2(context);
        // Registering here is what routes the upload result to onSuccess and onFailure.
        reporter.addCallback(this);
    }

    private void registerDefaultProvider() {
        if (contextRef == null) {
            Logger2.warn("PIOCLM rCP Context missing.. call init");
            return;
        }
        contextProviders.add(DeviceContextProvider.INSTANCE);
    }

    boolean isCrashLoggingEnabled() {
        // Logging counts as enabled when no value has been stored yet.
        return storage.getBooleanWithDefault(
                "crashLoggingEnabled",
                true);
    }

    void setCrashLoggingEnabled(boolean enabled) {
        storage.putBoolean("crashLoggingEnabled", enabled);

        if (!enabled) {
            // Delete all .piotrace files when user deactivates crash reporting
            // Delete all the unsent crash logs as well
            deleteStoredTraces();
        }
    }

    void handleException(Exception exception, @SuppressWarnings("UnusedParameters") Thread thread) {

        if (!isCrashLoggingEnabled()) {
            Logger2.debug("PIOCLM hE Crash logging feature disabled.");

            // Print exception to console
            Logger2.debug("PIOCLM hE Exception: " + exception.getMessage());
            return;
        }

        if (contextRef == null) {
            Logger2.debug("PIOCLM hE Call init first.");
            return;
        }

        // Keeps at most 10 stored traces; with 10 files present a new exception is only printed,
        // until a successful upload clears them.
        if (getStoredTraceCount() >= 10) {
            Logger2.verbose("PIOCLM hE Max file limit reached." +
                    " Ignoring the exception.");
            exception.printStackTrace();
            return;
        }

        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));

        // A random UUID serves as both the file name and the payload's crashId, so separate
        // crashes never overwrite each other's files.
        String crashId = UUID.randomUUID().toString();
        String stackTrace = sw.toString();
        JSONObject payload = new JSONObject();

        collectContextData();
        try {
            payload.put("crashId", crashId);
            payload.put("stackTrace", stackTrace);
            payload.put("sdkVer", EvdeNorManager.getLibVersion());

            if (crashInfo != null) {

                if (crashInfo.containsKey("appVer")) {
                    payload.put("appVer", crashInfo.get("appVer"));
                }

                if (crashInfo.containsKey("osVer")) {
                    payload.put("osVer", crashInfo.get("osVer"));
                }

                if (crashInfo.containsKey("freeDiskSpace")) {
                    // Providers supply every value as a string, so disk-space figures are parsed
                    // here to be stored as JSON integers.
                    payload.put("freeDiskSpace", Integer.parseInt(crashInfo.get("freeDiskSpace")));
                }

                if (crashInfo.containsKey("availableDiskSpace")) {
                    payload.put("availableDiskSpace", Integer.parseInt(crashInfo.get("availableDiskSpace")));
                }
            }

        } catch (JSONException je) {
            // On a JSON error the fields added so far are kept, and the partial payload is still
            // written below.
            Logger2.verbose("PIOCLM hE " + je.getMessage());
        }

        String fileName = crashId + ".piotrace";
        boolean status = storage.writeFile(contextRef, fileName, payload.toString());
        Logger2.verbose("PIOCLM wTF result: " + status);
    }

    private void collectContextData() {
        Logger2.verbose("PIOCLM pCLD");

        // Clearing the map drops values from an earlier call, so a key that no provider returns
        // this time is left out of the payload.
        if (crashInfo != null) {
            crashInfo.clear();
        } else {
            crashInfo = new HashMap<>();
        }

        Logger2.verbose("PIOCLM pCD dumping contexts..");

        // Providers are merged in registration order, so a later provider's value replaces an
        // earlier one with the same key.
        for (ContextProvider provider : contextProviders) {
            Map<String, String> contextData = provider.provideContext(EventType.CRASH_REPORT);

            if (contextData != null) {
                PushUtils.dumpMap(contextData);
                crashInfo.putAll(contextData);
            }
        }
    }

    private void deleteStoredTraces() {
        String[] stackTraces = storage.listFiles(contextRef, TRACE_FILTER);

        if (stackTraces != null && stackTraces.length > 0) {
            Logger2.debug("PIOCLM dCL Found " + stackTraces.length + " stacktrace(s)");

            for (String trace : stackTraces) {
                try {
                    // Checked again for each file, so the loop stops if the reference has been
                    // cleared.
                    if (contextRef == null) {
                        break;
                    }

                    Logger2.debug("PIOCLM dCL Delete file: " + trace);

                    if (storage.deleteFile(contextRef, trace)) {
                        Logger2.verbose("PIOCLM dCL " + trace + " deleted successfully");
                    } else {
                        Logger2.verbose("PIOCLM dCL Failed to delete file: " + trace);
                    }
                } catch (Exception e) {
                    Logger2.verbose("PIOCLM dCL Failed to delete file: " + e.getMessage());
                }
            }
        }
    }

    private List<String> readStoredTraces() {
        List<String> filesContent = new ArrayList<>();
        String[] logFiles = storage.listFiles(contextRef, TRACE_FILTER);

        if (logFiles != null) {
            for (String log : logFiles) {
                String content = storage.readFile(contextRef, log);

                // Empty files are skipped but not deleted; they stay on disk until the next full
                // delete.
                if (!TextUtils.isEmpty(content)) {
                    filesContent.add(content);
                } else {
                    Logger2.verbose("PIOCLM gST file: " + log + " is empty");
                }
            }
        }
        return filesContent;
    }

    void sendCrashLogs() {

        if (!isCrashLoggingEnabled()) {
            Logger2.debug("PIOCLM sCL Crash logging feature disabled");
            return;
        }

        JSONObject jo = new JSONObject();

        collectContextData();

        if (crashInfo == null) {
            Logger2.verbose("PIOCLM sCL no context provided");
            return;
        }

        try {
            // A missing root flag becomes false, since parseBoolean(null) returns false, while
            // putOpt leaves out a null deviceId or model.
            jo.putOpt("jailbroken-rooted",
                    Boolean.parseBoolean(
                            crashInfo.get("jailbroken-rooted")));

            jo.putOpt("deviceId",
                    crashInfo.get("deviceId"));

            jo.putOpt("model",
                    crashInfo.get("model"));

            JSONArray traces = new JSONArray();

            List<String> stackTraces = readStoredTraces();

            // With no stored traces nothing is sent to the reporter at all.
            if (stackTraces == null || stackTraces.isEmpty()) {
                Logger2.verbose("PIOCLM sCL No stacktraces found.");
                return;
            }

            for (String trace : stackTraces) {
                // Each file must hold a JSON object; a parse error jumps to the catch, and the
                // report is then sent with only the device fields.
                traces.put(new JSONObject(trace));
            }

            jo.put("crashLogs", traces);
        } catch (JSONException e) {
            Logger2.verbose("PIOCLM sCL Error building JSON: " + e.getMessage());
        }

        reporter.sendCrashReport(jo.toString());
    }

    int getStoredTraceCount() {
        String[] logFiles = storage.listFiles(contextRef, TRACE_FILTER);
        // Returns 0 when the listing comes back null.
        return (logFiles != null ? logFiles.length : 0);
    }

    @Override
    public void onSuccess(String response) {
        Logger2.debug("PIOCLM oS " + response);
        // Deletes every trace file present at the time of the callback.
        deleteStoredTraces();
    }

    @Override
    public void onFailure(String message) {
        // The trace files are kept, so the next sendCrashLogs call sends them again.
        Logger2.debug("PIOCLM oF " + message);
    }

}
