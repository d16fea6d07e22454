/*
 * Keeps the single working React Native bundle configuration for the app and hands its bundles to
 * the React runtime. At startup, initConfig takes the config saved at the path stored in
 * preferences, or falls back to the one in assets and copies its files to the bundle directory. It
 * then installs the config through setWorkingConfig, which fills bundleMap and registers the icon
 * font in React's font cache by reflection. Later configs must pass verifyConfig before they
 * replace it, and updateBundle can swap single bundles. requestComponent loads each name-and-MD5
 * version once; names not known yet wait in pendingComponents until a config or bundle with that
 * name is posted on EventBus as a BundleHolder.
 */
package club.daltelio.rn.update

import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import club.daltelio.FFApplication
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.RNScriptLoader
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.baselibrary.utils.TaskRunner
import com.blankj.utilcode.util.AppUtils
import club.daltelio.baselibrary.view.BaseReactNativeActivity
import club.daltelio.rn.update.bundle.BundleHolder
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.system.FileUtils
import club.daltelio.system.Md5Util
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.text.ReactFontManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException

/**
 * 管理 RN 更新，是单例
 *
 */
object RnUpdateManager {

    /**
     * Preference key holding the file path of the last config json. An empty value means no saved
     * config, and loadConfigFromFile clears it when a saved config is rejected or cannot be
     * parsed.
     */
    private const val PREF_LATEST_CONFIG_PATH = "prefLatestConfigPath"
    /**
     * Cache file for the rollback log that saveRollbackHistory writes: a JSON array of at most
     * three entries, newest first.
     */
    private const val RN_ROLLBACK_HISTORY = "rn_rollback_history.txt"

    /**
     * Gates runWhenReady and runPendingTasks; while false, runnables are queued in pendingTasks.
     * It is only read here and is set from outside.
     */
    var isReady = false
    var enabled = true
    /**
     * Copied from workingConfig.version by setWorkingConfig and passed to the tracking events in
     * verifyConfig.
     */
    lateinit var currentRnVersion: String

    /**
     * The config whose bundles, icon font and version are in use. logDeviceInfo,
     * isUpdateAvailable, loadIconFont, getIconfontMd5 and reportLaunch all read it, so initConfig
     * must run before any of them.
     */
    private lateinit var workingConfig: ConfigInfo
    /**
     * Bundle entries by name. Each config adds or overwrites entries and none are ever removed, so
     * names from an earlier config stay; updateBundle may also change an entry in place.
     */
    private val bundleMap = HashMap<String, ConfigItem>()
    /**
     * Keyed by bundle name followed by its MD5, e.g. "buzplatform" with MD5 "ab12" gives
     * "buzplatformab12", so a bundle whose MD5 changes counts as not loaded.
     */
    private val bundleLoadedMap = HashMap<String, Boolean>()
    /**
     * Runnables deferred by runWhenReady; runPendingTasks runs them in insertion order and then
     * clears the list.
     */
    private val pendingTasks = ArrayList<Runnable>()
    /**
     * Set by most failing checks in verifyConfig and written into the rollback log by
     * saveRollbackHistory.
     */
    private var rollbackReason = ""

    /**
     * Set when copying a file from the asset config into the bundle directory fails. From then on,
     * scripts and the icon font come from assets, and isUpdateAvailable always answers false.
     */
    private var useAssets: Boolean = false
    /**
     * Names asked for through requestComponent before bundleMap had them. A name is removed once a
     * bundle with that name is posted as a BundleHolder.
     */
    private val pendingComponents = HashSet<String>()

    /**
     * One shared runnable that setWorkingConfig schedules to load "buzplatform" again after all
     * loaded states have been cleared.
     */
    private object BuzPlatformReloadTask : Runnable {
        override fun run() {
            RnUpdateManager.requestComponent("buzplatform")
        }
    }

    /**
     * Startup entry point. A null result from the saved config (missing file, other app version,
     * other environment, failed check or parse error) is logged as a rollback and replaced with
     * the asset config. active is false, so no BundleHolder events are posted at startup; old
     * version folders are then removed in the background.
     */
    fun initConfig() {
        val pref = SpHelper.getItemPrefs()
        var config: ConfigInfo? = null
        val latestConfigPath = pref.getStringOrEmpty(PREF_LATEST_CONFIG_PATH)

        if (!TextUtils.isEmpty(latestConfigPath)) {
            config = loadConfigFromFile(latestConfigPath)
            if (config == null) {
                saveRollbackHistory() //如果回滚了 记录下原因
            }
        }

        if (config == null) {
            config = loadConfigFromAssets()
        }
        setWorkingConfig(config, false)
        cleanOldVersions()
    }

    /**
     * 记录回滚操作时间戳
     */
    private fun saveRollbackHistory() {
        // Puts a {reason, timeStamp} object first and keeps at most two older entries after it,
        // e.g. an old [A,B,C] becomes [new,A,B]. A missing or unparsable file counts as an empty
        // array, and any failure is only printed.
        try {
            val rollbackHistory = FileUtils.readCacheFile(RN_ROLLBACK_HISTORY)
            var jsonArray: JSONArray? = null //所有的回滚记录的json数组
            if (!TextUtils.isEmpty(rollbackHistory)) {
                try {
                    jsonArray = JSONArray(rollbackHistory)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

            }

            if (jsonArray == null) {
                jsonArray = JSONArray()
            }

            val jsonArrayNew = JSONArray()
            val roolbackJsonObject = JSONObject()
            val timeStamp = System.currentTimeMillis()
            roolbackJsonObject.put("reason", "理由：$rollbackReason")
            roolbackJsonObject.put("timeStamp", timeStamp)

            jsonArrayNew.put(0, roolbackJsonObject)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val object1 = jsonArray.optJSONObject(i)
                // Stopping at index 2 keeps old indices 0 and 1, which move to positions 1 and 2
                // of the new array.
                if (i >= 2) {//只留最新的两次回滚记录
                    break
                }
                jsonArrayNew.put(i + 1, object1)
            }
            FileUtils.saveToCacheFile(jsonArrayNew.toString(), RN_ROLLBACK_HISTORY)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }

    /**
     * 清除非当前版本代码bundle
     */
    private fun cleanOldVersions() {
        // Hands ClearOldVersionsTask to TaskRunner so the deletion runs off the calling thread.
        TaskRunner.postBackground(ClearOldVersionsTask)
    }

    /**
     * Uses reflection on ReactFontManager's private mFontCache and its nested FontFamily class. It
     * sets the loaded icon typeface for the normal, bold and italic styles and stores the family
     * under the working config's iconfontMd5, so lookups of a font family with that name find the
     * icon font. The listed reflection exceptions are only printed.
     */
    private fun injectFontFamily() {
        try {
            val instance = ReactFontManager.getInstance()
            val field = ReactFontManager::class.java.getDeclaredField("mFontCache")
            field.isAccessible = true

            val fontCache = field.get(instance)

            fontCache as HashMap<String?, Any>
            val fontFamilyClass = Class.forName("com.facebook.react.views.text.ReactFontManager\$FontFamily")

            val familyConstructor = fontFamilyClass.getDeclaredConstructor()
            familyConstructor.isAccessible = true

            val fontFamily = familyConstructor.newInstance()
            val typeface = loadIconFont()
            // setTypeface takes the style constant first and then the Typeface. The typeface
            // passed here is null when loadIconFont could not load any font.
            val method = fontFamilyClass.getMethod("setTypeface", Integer.TYPE, Typeface::class.java)
            method.invoke(fontFamily, Typeface.NORMAL, typeface)
            method.invoke(fontFamily, Typeface.BOLD, typeface)
            method.invoke(fontFamily, Typeface.ITALIC, typeface)

            // The key is the current iconfontMd5; entries stored for earlier configs under other
            // keys stay in the cache.
            fontCache.put(getIconfontMd5(), fontFamily)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing while isReady is false. Otherwise it runs each queued task in order and then
     * empties the queue.
     */
    fun runPendingTasks() {
        if (isReady) {
            for (task in pendingTasks) {
                task.run()
            }
            pendingTasks.clear()
        }
    }

    /**
     * Sends an Answers custom event with brand and model and a version tag built as
     * appVersion-env-vversion, e.g. "1.0-prod-v12".
     */
    private fun logDeviceInfo() {
        val device = Build.BRAND + " " + Build.MODEL
        val appVersion = workingConfig.appVersion
        val env = workingConfig.env
        val version = workingConfig.version
        Answers.getInstance().logCustom(CustomEvent("Android-INFO")
                .putCustomAttribute("device", device)
                .putCustomAttribute("bundleVersion", "$appVersion-$env-v$version"))
    }

    /**
     * Installs a downloaded config only if verifyConfig accepts it. Then, with active true,
     * mandatory bundles and bundles that were asked for earlier are posted. On rejection it
     * returns false and leaves the working state as it was.
     */
    fun updateConfig(configInfo: ConfigInfo): Boolean {
        if (!verifyConfig(configInfo)) {
            return false
        }
        setWorkingConfig(configInfo, true)
        return true
    }

    /**
     * Merges the config's bundles into bundleMap and registers the icon font again. On any call
     * but the first, if the buzplatform name+MD5 key is not marked loaded, every loaded state and
     * script is forgotten and a reload of buzplatform goes through runWhenReady. It always returns
     * true.
     */
    private fun setWorkingConfig(configInfo: ConfigInfo, active: Boolean): Boolean {
        // Decided before the merge below, so the first config ever installed never takes the
        // reload branch.
        val isFirst = bundleMap.size == 0
        workingConfig = configInfo
        currentRnVersion = workingConfig.version

        for (item in configInfo.bundles) {
            bundleMap[item.name] = item
        }

        injectFontFamily()
        if (!isFirst) {
            val buzPlatform = bundleMap["buzplatform"]
            // Expects bundleMap to hold a "buzplatform" entry from this or an earlier config;
            // without one, the !! throws.
            val key = buzPlatform!!.name + buzPlatform.bundleMD5
            if (!bundleLoadedMap.containsKey(key) || bundleLoadedMap[key] == false) {
                clearLoadedStates()
                runWhenReady(BuzPlatformReloadTask)
            }
        }

        // Only calls coming from updateConfig post events, and each posted name is dropped from
        // pendingComponents.
        if (active) {
            for (item in configInfo.bundles) {
                if (item.mandatory || pendingComponents.contains(item.name)) {
                    EventBus.getDefault().post(BundleHolder(item))
                    pendingComponents.remove(item.name)
                }
            }
        }
        logDeviceInfo()
        return true
    }

    //bundle更新
    fun updateBundle(targetItemBundle: ConfigItem): Boolean {
        // Returns true at once when the stored entry equals the new one under ConfigItem's equals,
        // and false when the new bundle file is absent. Otherwise it adds the entry or copies
        // path, MD5 and uri into the existing one, so anything holding that entry sees the change.
        // It then forgets the loaded flag and script so the next requestComponent loads this
        // version, and posts the bundle if it is mandatory or was asked for earlier.
        val item = bundleMap[targetItemBundle.name]
        if (item == targetItemBundle) {
            return true
        }
        if (!File(targetItemBundle.bundleRefPath).exists()) {
            return false
        }
        if (item == null) {
            bundleMap[targetItemBundle.name] = targetItemBundle
        } else {
            item.bundleRefPath = targetItemBundle.bundleRefPath
            item.bundleMD5 = targetItemBundle.bundleMD5
            item.uri = targetItemBundle.uri
        }
        // Clears the flag for the new name+MD5 key and the script recorded for the new path.
        bundleLoadedMap.remove(targetItemBundle.name + targetItemBundle.bundleMD5)
        RNScriptLoader.removeLoadedScript(targetItemBundle.bundleRefPath)
        if (targetItemBundle.mandatory || pendingComponents.contains(targetItemBundle.name)) {
            //如果强制更新，发送EventBus
            targetItemBundle.mandatory = false
            EventBus.getDefault().post(BundleHolder(targetItemBundle))
            pendingComponents.remove(targetItemBundle.name)
        }
        return true
    }

    /**
     * Returns the parsed saved config only when its appVersion equals the fixed version string,
     * its env equals the current environment setting in lower case, and verifyConfig passes. An
     * env mismatch, a failed check or any exception also clears the saved path, so the next start
     * goes straight to assets. A version mismatch returns null but keeps the path.
     */
    private fun loadConfigFromFile(path: String): ConfigInfo? {
        val pref = SpHelper.getItemPrefs()
        val file = File(path)
        if (file.exists()) {
            try {
                val inputStream = FileInputStream(file)
                val bytes = ByteArray(inputStream.available())
                inputStream.read(bytes)
                inputStream.close()
                val content = String(bytes)
                val configInfo = Gson().fromJson(content, ConfigInfo::class.java)
                //判断App版本
                val appVersionFromJson = "6.4.1".replace("d", "")
                if (appVersionFromJson != configInfo.appVersion) {
                    return null
                }

                val env = AppPrefs.getInstance().rnNativeEnvironment.toLowerCase()
                if (configInfo.env == env) {
                    if (verifyConfig(configInfo)) {
                        return configInfo
                    } else {
                        pref.putString2(PREF_LATEST_CONFIG_PATH, "")
                    }
                } else {
                    pref.putString2(PREF_LATEST_CONFIG_PATH, "")
                }
            } catch (e: Exception) {
                pref.putString2(PREF_LATEST_CONFIG_PATH, "")
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * Parses bundle/config.json from assets, stamps it with the current environment and app
     * version name, and fixes its bundle paths. It copies drawable folders, raw files and each
     * bundle's index.<name>.jsbundle into the bundle directory, then writes the config json there
     * and saves its path for loadConfigFromFile. Any copy failure sets useAssets and returns at
     * once, skipping the json write and the path save.
     */
    private fun loadConfigFromAssets(): ConfigInfo {
        val inputStream = FFApplication.instance.assets.open("bundle/config.json")
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        val content = String(bytes)
        val obj = Gson().fromJson(content, ConfigInfo::class.java)
        val env = AppPrefs.getInstance().rnNativeEnvironment.toLowerCase()
        obj.env = env
        obj.appVersion = AppUtils.getAppVersionName()
        obj.fixJsBundlePath()

        val bundleDir = BundleStorage.getBundleDir(obj)

        //copy drawable & raw
        val configFiles = FFApplication.instance.assets.list("bundle")!!
        for (fileName in configFiles) {

            // Any asset folder whose name contains "drawable" is copied file by file into a folder
            // of the same name under the bundle directory.
            if (fileName.contains("drawable")) {
                var toPathFile = File(bundleDir, fileName)
                val assetsPaths = FFApplication.instance.assets.list("bundle/$fileName")!!
                val assetCount = assetsPaths.size
                var index = 0

                while (index < assetCount) {
                    val assetsItem = assetsPaths[index]
                    val assetImage = "bundle/$fileName/$assetsItem"
                    val desFile = File(toPathFile, assetsItem)
                    try {
                        BundleStorage.copyAssetToFile(assetImage, desFile)
                    } catch (e: Throwable) {
                        CrashLogger.logThrowable(e)
                        useAssets = true
                        return obj
                    }

                    ++index
                }
            } else if (fileName == "raw") {
                val rawFont = File(bundleDir, fileName)
                val assetsRaws = FFApplication.instance.assets.list("bundle/$fileName")!!
                val rawCount = assetsRaws.size
                var rawIndex = 0

                while (rawIndex < rawCount) {
                    val assetsItem = assetsRaws[rawIndex]
                    // A .ttf name without its extension becomes iconfontMd5, e.g. "ab12.ttf" gives
                    // "ab12". With several .ttf files the last one listed wins; verifyConfig later
                    // checks this name against the file's MD5.
                    if (assetsItem.endsWith(".ttf")) {
                        val name = assetsItem.substring(0, assetsItem.length - 4)
                        //RN ReactFontManager Typeface mapping tmp hack
                        obj.iconfontMd5 = name
                    }
                    val assetsItemPath = "bundle/$fileName/$assetsItem"
                    val desFile = File(rawFont, assetsItem)
                    try {
                        BundleStorage.copyAssetToFile(assetsItemPath, desFile)
                    } catch (e: Throwable) {
                        CrashLogger.logThrowable(e)
                        useAssets = true
                        return obj
                    }

                    ++rawIndex
                }
            }
        }

        //copy jsbundle comp
        for (item in obj.bundles) {
            // "platform" gets no copied script; verifyConfig skips it in the same way.
            if (item.name == "platform") continue
            val assetsPath = "bundle/index." + item.name + ".jsbundle"
            // The destination file name is name.MD5.jsbundle, e.g. "home" with MD5 "ab12" gives
            // home.ab12.jsbundle.
            val buzPlatform = item.name + "." + item.bundleMD5 + ".jsbundle"
            val desFile = File(bundleDir, buzPlatform)
            try {
                BundleStorage.copyAssetToFile(assetsPath, desFile)
            } catch (e: Throwable) {
                CrashLogger.logThrowable(e)
                useAssets = true
                return obj
            }
        }

        val configCachePath = SpHelper.getItemPrefs()

        //json store
        val configJsonPath = BundleStorage.getConfigJsonPath(obj)
        // A failed json write is only printed, and the path below is saved even so.
        try {
            val configJson = File(configJsonPath)
            FileUtils.createFileIfAbsent(configJson)
            val outputStream = FileOutputStream(configJson)
            val jsonStr = Gson().toJson(obj)
            outputStream.write(jsonStr.toByteArray())
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        configCachePath.putString2(PREF_LATEST_CONFIG_PATH, BundleStorage.getConfigJsonPath(obj))

        return obj
    }

    /**
     * Checks in order: iconfontMd5 is set, raw/<md5>.ttf exists in the bundle directory, and its
     * MD5 matches the name ignoring case. Then, for each bundle except "platform", the file must
     * exist and match bundleMD5 when one is given. The first failure is tracked and returns false.
     */
    private fun verifyConfig(configInfo: ConfigInfo): Boolean {
        val iconfontMd5 = configInfo.iconfontMd5
        if (TextUtils.isEmpty(iconfontMd5)) {
            rollbackReason = "字体配置缺失"
            EventTracker.trackRnInfo("fontConfigNotExist", null, configInfo.version, null, currentRnVersion)
            return false
        }
        val bundleDir = BundleStorage.getBundleDir(configInfo)
        val iconfontMd5Path = "raw/$iconfontMd5.ttf"
        val iconfontFile = File(bundleDir, iconfontMd5Path)
        if (!iconfontFile.exists()) {
            rollbackReason = "字体文件不存在"
            EventTracker.trackRnInfo("fontNotExist", null, configInfo.version, null, currentRnVersion)
            return false
        }
        if (!iconfontMd5.equals(Md5Util.md5File(iconfontFile), ignoreCase = true)) {
            rollbackReason = "字体MD5错误"
            EventTracker.trackRnInfo("fontMd5CheckFail", null, configInfo.version, null, currentRnVersion)
            return false
        }

        for (item in configInfo.bundles) {
            if (item.name == "platform") continue

            val bundleRefPath = item.bundleRefPath

            val file = File(bundleRefPath)
            if (!file.exists()) {
                rollbackReason = "bundle文件不存在" + item.name
                EventTracker.trackRnInfo("bundleNotExist", null, configInfo.version, null, currentRnVersion)
                return false
            }

            if (item.bundleMD5 != null && !BundleStorage.verifyMd5(file, item.bundleMD5!!)) {
                EventTracker.trackRnInfo("bundleMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                return false
            }
            if (item.name == "buzplatform") {
                try {
                    // For example, iconfontMd5 "ab12" must appear in the buzplatform script as
                    // 'ab12','ab12.ttf', tying that script to this exact font.
                    val expected = "'$iconfontMd5','$iconfontMd5.ttf'"
                    val inputStream = FileInputStream(file)
                    val bytes = ByteArray(inputStream.available())
                    inputStream.read(bytes)
                    inputStream.close()
                    val str = String(bytes)
                    if (!str.contains(expected)) {
                        rollbackReason = "字体MD5与buzplatform不一致"
                        EventTracker.trackRnInfo("fontMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                        return false
                    }
                } catch (throwable: Throwable) {
                    rollbackReason = "字体MD5与buzplatform不一致"
                    EventTracker.trackRnInfo("fontMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                    return false
                }

            }
        }
        return true
    }

    /**
     * Runs the task at once on the caller's thread when isReady is true; otherwise queues it for
     * runPendingTasks.
     */
    fun runWhenReady(runnable: Runnable) {
        if (isReady) {
            runnable.run()
        } else {
            pendingTasks.add(runnable)
        }
    }

    /**
     * Unknown names are stored in pendingComponents and nothing is loaded. A known bundle loads
     * once per name+MD5 key. The key is marked true right after loadBundle, even when that call
     * only registered a listener, so a second request before the React context exists does not
     * queue another load.
     */
    fun requestComponent(componentName: String) {
        if (!bundleMap.containsKey(componentName)) {
            pendingComponents.add(componentName)
            return
        }
        val item = bundleMap[componentName] ?: return
        val key = componentName + item.bundleMD5
        if (!bundleLoadedMap.containsKey(key) || bundleLoadedMap[key] == false) {
            loadBundle(item)
            bundleLoadedMap[key] = true
        }
    }

    /**
     * If the manager has not started creating its context, a one-shot listener loads the bundle
     * once the context is ready and then removes itself; otherwise the bundle loads at once.
     */
    private fun loadBundle(item: ConfigItem) {
        val reactInstanceManager = FFApplication.instance.reactNativeHost.reactInstanceManager!!
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext) {
                    loadBundleToReact(reactInstanceManager, item)
                    reactInstanceManager.removeReactInstanceEventListener(this)
                }
            })
        } else {
            loadBundleToReact(reactInstanceManager, item)
        }
    }

    /**
     * Forgets every loaded flag and every script RNScriptLoader has recorded, so each bundle loads
     * again on its next request.
     */
    private fun clearLoadedStates() {
        bundleLoadedMap.clear()
        RNScriptLoader.clearLoadedScripts()
    }

    /**
     * In asset mode this loads index.<name>.jsbundle from assets; otherwise it loads the file at
     * bundleRefPath, which is also passed as the script's source name.
     */
    fun loadBundleToReact(reactInstanceManager: ReactInstanceManager, configItem: ConfigItem) {
        val bundleSource = getBundleSource()
        val catalystInstance = RNScriptLoader.getCatalystInstance(reactInstanceManager)
        if (bundleSource == BaseReactNativeActivity.BundleSource.ASSET) {
            val assetBundlePath = "bundle/index." + configItem.name + ".jsbundle"

            RNScriptLoader.loadAssetScript(FFApplication.instance, catalystInstance, assetBundlePath, false)
        } else {
            RNScriptLoader.loadFileScript(configItem.bundleRefPath, catalystInstance, configItem.bundleRefPath, false)
        }
    }

    private fun getBundleSource(): BaseReactNativeActivity.BundleSource {
        return if (useAssets) BaseReactNativeActivity.BundleSource.ASSET else BaseReactNativeActivity.BundleSource.FILE
    }

    /**
     * In asset mode it always returns false. sync is set when the candidate's buzplatform MD5
     * differs from the current one, and this happens before the env and app version checks, so
     * sync can be set even when false is returned. The result is true only for the same env and
     * app version and a larger numeric version, e.g. "13" against a working "12".
     */
    fun isUpdateAvailable(configInfo: ConfigInfo): Boolean {
        if (useAssets) {
            return false
        }
        //buzPlatform
        val itemBundle0 = bundleMap["buzplatform"]
        for (itemBundle in configInfo.bundles) {
            if (itemBundle.name == "buzplatform") {
                if (itemBundle.bundleMD5 != itemBundle0!!.bundleMD5) {
                    configInfo.sync = true
                }
                break
            }
        }

        val env = AppPrefs.getInstance().rnNativeEnvironment.toLowerCase()
        if (configInfo.env != env) {
            return false
        }

        val version = AppUtils.getAppVersionName()
        if (version != configInfo.appVersion) {
            return false
        }

        val latestVersion = Integer.parseInt(configInfo.version)
        val workingVersion = Integer.parseInt(workingConfig.version)
        return latestVersion > workingVersion
    }

    /**
     * Uses raw/<md5>.ttf from the working config's bundle directory. In asset mode, or when that
     * file is absent, it uses the asset font instead. A file that exists but cannot be read is
     * deleted, and null is returned for this call.
     */
    private fun loadIconFont(): Typeface? {
        val bundleDir = BundleStorage.getBundleDir(workingConfig)
        val iconPath = "raw/" + workingConfig.iconfontMd5 + ".ttf"
        val file = File(bundleDir, iconPath)
        var typeface: Typeface? = null
        if (useAssets || !file.exists()) {
            typeface = loadAssetIconFont()
        } else {
            try {
                typeface = Typeface.createFromFile(file)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                file.delete() //字体文件可能损坏
            }

        }
        return typeface
    }

    /**
     * Returns the first .ttf listed under bundle/raw in assets, or null when there is none or the
     * listing fails; failures are reported to Crashlytics.
     */
    private fun loadAssetIconFont(): Typeface? {
        try {
            val configFiles = FFApplication.instance.assets.list("bundle/raw")!!
            for (fileName in configFiles) {
                if (fileName.endsWith(".ttf")) {
                    return Typeface.createFromAsset(FFApplication.instance.assets, "bundle/raw/$fileName")
                }
            }
        } catch (throwable: Throwable) {
            Crashlytics.logException(throwable)
        }

        return null
    }

    /**
     * This is also the key under which injectFontFamily stores the icon font family.
     */
    fun getIconfontMd5() : String = workingConfig.iconfontMd5

    fun reportLaunch() {
        // Reads workingConfig, so it needs initConfig to have run first.
        EventTracker.trackRnStatus("launch", workingConfig.version)
    }

    fun hasComponent(componentName: String): Boolean {
        // True for any name merged from any config so far, since entries are never removed.
        return null != bundleMap[componentName]
    }

    fun getComponentPath(componentName: String): String? {
        val item = bundleMap[componentName]
        // Null when the name is not in bundleMap.
        return item?.bundleRefPath
    }

    fun getBundleItem(componentName: String): ConfigItem? {
        return bundleMap[componentName]
    }

    /**
     * Lists the fixed rn directory and recursively deletes every child whose name differs from the
     * fixed version string. It does nothing when the directory is absent, and errors are only
     * printed.
     */
    private object ClearOldVersionsTask : Runnable {
        override fun run() {
            try {
                val version = "6.4.1".replace("d", "") //只删除非当前版本上的jsbundle
                // substring keeps the first 27 characters, "/data/data/club.daltelio/rn",
                // dropping the trailing slash.
                val path = "/data/data/club.daltelio/rn/".substring(0, 27)
                val file = File(path)
                if (file.exists()) {
                    val files = file.listFiles()
                    for (childFile in files) {
                        if (childFile.name != version) {
                            FileUtils.deleteRecursively(childFile)
                        }
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

}
