/*
 * Gathers hardware, OS, memory, battery, telephony, location and Bluetooth facts about the running
 * device. It returns them either as a key/value map or as a multi-line labelled text report, and
 * it also detects root, detects MIUI and Flyme, and tints status-bar icons. A static initializer
 * reads two ROM properties once, at class load, into fields that isMiui, isFlyme and the
 * status-bar helpers consult later. Both collectors share the private Build, /proc/cpuinfo, sticky
 * battery broadcast and TelephonyManager readers, plus helper classes for screen, memory, CPU
 * frequency, location and Bluetooth. Permission-gated sections are filled only when the app holds
 * the matching runtime permission.
 */
package club.daltelio.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import club.daltelio.baselibrary.BaseApplication;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;

public class DeviceInfoUtils {
    /**
     * Keeps other classes from instantiating this type; everything they can call is static.
     */
    private DeviceInfoUtils() {
    }

    private static DeviceInfoUtils instance = new DeviceInfoUtils();

    /**
     * Returns true when either standard su location exists and looks executable according to
     * isSuBinary. /system/bin is checked first and /system/xbin only if that check fails; a su
     * binary anywhere else is not detected.
     */
    public static boolean isRooted() {
        File file = new File("/system/bin/su");
        if (file.exists() && isSuBinary("/system/bin/su")) {
            return true;
        }
        file = new File("/system/xbin/su");
        return file.exists() && isSuBinary("/system/xbin/su");
    }

    /**
     * Runs ls -l on the path and inspects the fourth character of the first output line, which in
     * the mode string is the owner execute slot: 'x' means executable, 's' means setuid plus
     * executable. For example "-rwsr-xr-x ..." yields 's' and true, while "-rw-r--r-- ..." yields
     * '-' and false.
     */
    private static boolean isSuBinary(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = br.readLine();
            // No output, or a line too short to hold a mode field, is treated as not executable.
            if ((line != null) && (line.length() >= 4)) {
                char mod = line.charAt(3);
                if ((mod == 's') || (mod == 'x')) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Destroying the process in finally releases the child even when the early return on a
            // match is taken.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Flyme判定
     */
    public static boolean isFlyme() {
        // displayId is lower-cased by getSystemProperty, so this match ignores case in the ROM's
        // display id. It stays false when the static initializer could not read the value and left
        // it null.
        return !TextUtils.isEmpty(displayId) && displayId.contains("flyme");
    }


    /**
     * 魅族 Flyme 通过 meizuFlags 设置状态栏深色图标
     */
    private static boolean setFlymeStatusBarDark(Window window, boolean dark) {
        // Returns true only once the vendor flag was actually written. Outside Flyme, outside API
        // 21 through 23, or with a null window it returns false and touches nothing.
        boolean result = false;

        if (isFlyme()) {
            if (
                //android 5.x
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            &&
                            //android 6.x
                            (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    ) {
                if (window != null) {
                    try {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Both members are vendor additions to LayoutParams reached by reflection,
                        // so the class still loads on stock Android; a missing field lands in the
                        // catch and leaves result false.
                        Field darkFlag = WindowManager.LayoutParams.class
                                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                        Field meizuFlags = WindowManager.LayoutParams.class
                                .getDeclaredField("meizuFlags");
                        darkFlag.setAccessible(true);
                        meizuFlags.setAccessible(true);
                        // The flag is a static constant, hence the null receiver, while meizuFlags
                        // is read from this window's own attributes.
                        int bit = darkFlag.getInt(null);
                        int value = meizuFlags.getInt(lp);
                        // Sets or clears only the dark-icon bit and keeps any other vendor bits;
                        // e.g. with bit 4 and an existing value of 1, dark gives 5 and light gives
                        // back 1.
                        if (dark) {
                            value |= bit;
                        } else {
                            value &= ~bit;
                        }
                        meizuFlags.setInt(lp, value);
                        // The edited params only take effect on the window once they are passed
                        // back through setAttributes.
                        window.setAttributes(lp);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Both fields are assigned only by the static block below and hold lower-cased text or null.
     * They carry no initializer, so the values the block assigns are the ones that remain.
     */
    private static String miuiVersion;
    private static String displayId;

    // 从 build.prop 读取，没有时再从 SystemProperties 读取
    static {
        // Runs once when the class loads. The SystemProperties lookup comes after build.prop is
        // parsed, so a missing build.prop or a failed reflection lookup aborts the whole block
        // before either assignment. Both fields then stay null, and isMiui and isFlyme return
        // false.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            Properties properties = new Properties();
            properties.load(stream);
            Method getMethod = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", String.class);
            miuiVersion = getSystemProperty(properties, getMethod, "ro.miui.ui.version.name");
            displayId = getSystemProperty(properties, getMethod, "ro.build.display.id");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any non-empty MIUI version name counts as MIUI; the actual value is never inspected.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(miuiVersion);
    }

    /**
     * @return 属性值（小写），没有时为 null
     */
    private static String getSystemProperty(Properties properties, Method getMethod, String key) {
        // A value present in build.prop wins. The reflective SystemProperties.get call is used
        // only for keys absent from the file, and any failure in it is swallowed so the key simply
        // stays null.
        String property = properties.getProperty(key);
        if (property == null) {
            try {
                property = (String) getMethod.invoke(null, key);
            } catch (Exception e) {
            }
        }
        // Lower-casing here is what lets isFlyme find "flyme" in a display id such as "Flyme
        // 6.1.0A".
        return property != null ? property.toLowerCase() : property;
    }

    /**
     * 小米 MIUI 通过 setExtraFlags 设置状态栏深色字体
     */
    private static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        // Like the Flyme helper, reports true only after setExtraFlags was invoked. Outside MIUI,
        // outside API 21 through 23, or with a null window it does nothing.
        boolean result = false;
        if (isMiui()) {
            if (
                //android 5.x
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            &&
                            //android 6.x
                            (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    ) {
                if (window != null) {
                    Class<? extends Window> clazz = window.getClass();
                    try {
                        int darkModeFlag = 0;
                        // The MIUI LayoutParams class and the setExtraFlags method are vendor
                        // additions reached by reflection. On a ROM lacking them the lookup throws
                        // into the catch and the window is left as it was.
                        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                        // EXTRA_FLAG_STATUS_BAR_DARK_MODE is read as a static field, so the object
                        // passed to getInt is ignored.
                        darkModeFlag = field.getInt(layoutParams);
                        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                        if (dark) {
                            //状态栏透明且黑色字体
                            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                            result = true;
                        } else {
                            // setExtraFlags takes a value and a mask. Passing the flag as both
                            // sets it, while passing 0 with the flag as mask clears just that bit
                            // and leaves other extra flags untouched.
                            extraFlagField.invoke(window, 0, darkModeFlag);
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return result;
    }


    /**
     * The vendor call runs first, then the standard light-status-bar flag is applied regardless,
     * so on MIUI or Flyme at API 23 both mechanisms get set. Unlike the vendor helpers this method
     * dereferences window directly, so callers must pass a non-null window. The vendor helpers'
     * boolean results are ignored.
     */
    static void setStatusBarDarkMode(Window window, boolean dark) {
        if (isMiui()) {
            setMiuiStatusBarDark(window, dark);
        } else if (isFlyme()) {
            setFlymeStatusBarDark(window, dark);
        }
        //高版本 AndroidSystem 都有的
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // Below API 23 neither branch changes the value, so the flags read above are written back
        // unchanged.
        if (dark) {
            if (Build.VERSION.SDK_INT >= 23) {//6.0
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {//6.0
                systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Builds a flat map of mixed value types under snake_case and a few constant-style keys.
     * Everything runs inside one try block, so the first exception stops collection and is
     * reported to Crashlytics. The map is then returned holding only the keys put before the
     * failure.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> map = new HashMap<>();

        try {
            map.put("device_width", ScreenUtils.getScreenWidth());
            map.put("device_height", ScreenUtils.getScreenHeight());
            String[] cpuInfo = getCpuInfo();
            // Only the model half of getCpuInfo is used here; the frequencies come from
            // CpuFreqReader instead of the second cpuinfo line.
            map.put("cpu_model", cpuInfo[0]);
            map.put("cpu_frequency_max", CpuFreqReader.readMaxFreq());
            map.put("cpu_frequency_cur", CpuFreqReader.readScalingCurFreq());
            map.put("cpu_frequency_min", CpuFreqReader.readMinFreq());
            map.put("vendor_name", getManufacturer());
            map.put("product_name", getProduct());
            map.put("phone_brand", getBrand());
            map.put("phone_model", getPhoneModel());
            map.put("device_name", getDevice());
            map.put("fingerprint_info", getFingerprint());
            map.put("hardware_name", getHardware());
            map.put("host", getHost());
            map.put("display_id", getDisplay());
            map.put("id", getBuildId());
            map.put("hardware_serial_number", getSerial());

            map.put("phone_username", getUser());
            map.put("version", getRelease());
            map.put("sdk", getSdkInt());
            map.put("system_language", getSystemLanguage());
            MemoryInfoUtils.StorageStats storageStats = MemoryInfoUtils.instance.getStorageStats();
            // The seven storage keys appear only when the stats report themselves available, so
            // consumers must treat them as optional.
            if (storageStats.isAvailable()) {
                map.put("totalBlocks", storageStats.getTotalBlocks());
                map.put("freeBlocks", storageStats.getFreeBlocks());
                map.put("availableBlocks", storageStats.getAvailableBlocks());
                map.put("blockByteSize", storageStats.getBlockByteSize());
                map.put("totalBytes", storageStats.getTotalBytes());
                map.put("freeBytes", storageStats.getFreeBytes());
                map.put("availableBytes", storageStats.getAvailableBytes());
            }
            map.put("RAM_info", MemoryInfoUtils.instance.getRamInfo(context));
            map.put("RAM1_size", MemoryInfoUtils.instance.getRam1Size(context));
            map.put("RAM2_size", MemoryInfoUtils.instance.getRam2Size(context));
            map.put("available_RAM", MemoryInfoUtils.instance.getAvailableRam(context));
            map.put("ROM_inside", MemoryInfoUtils.instance.getRomInfo(context, 0));
            map.put("ROM_outside", MemoryInfoUtils.instance.getRomInfo(context, 1));
            map.put("ROM_inside_size", MemoryInfoUtils.instance.getInternalStorageSize(context));
            // Note that ROM_inside_available_size is filled from getInternalAvailableSize.
            map.put("ROM_inside_available_size", MemoryInfoUtils.instance.getInternalAvailableSize(context));
            map.put("CPU_ABI", Build.CPU_ABI);
            map.put("TAGS", Build.TAGS);
            map.put("VERSION_CODES.BASE", Build.VERSION_CODES.BASE);
            map.put("MANUFACTURER", Build.MANUFACTURER);

            BatteryManager batteryManager = (BatteryManager)
                    context.getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY needs API 21; on older releases battery_info stays 0.
            int batteryInfo = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                batteryInfo = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }

            // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns
            // the last sticky battery intent. If that came back null, the next line would throw
            // and end collection through the catch.
            Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
            boolean present = batteryBroadcast.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            int level = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int pluged = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int voltage = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            String technology = batteryBroadcast.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            map.put("battery_info", batteryInfo);
            map.put("battery_status", status);
            map.put("battery_health", health);
            map.put("battery_present", present);
            map.put("battery_level", level);
            map.put("battery_scale", scale);
            map.put("battery_plugged", pluged);
            map.put("battery_voltage", voltage);
            map.put("battery_temperature", temperature);
            map.put("battery_technology", technology);

            // Permission checks use the application instance rather than the passed context. The
            // telephony keys are written only when READ_PHONE_STATE is held, while sim_permission
            // is always written as the string "1" or "0".
            if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                map.put("sim_permission", "1");
                map.put("device_id", getImei(context));
                map.put("network_operator_name", getNetworkOperatorName(context));
                map.put("network_operator", getNetworkOperator(context));
                map.put("network_country_iso", getNetworkCountryIso(context));
                map.put("sim_country_iso", getSimCountryIso(context));
                map.put("sim_operator", getSimOperator(context));
                map.put("sim_operator_name", getSimOperatorName(context));
                map.put("sim_serial_number", getSimSerialNumber(context));
                map.put("subscriber_id", getSubscriberId(context));
            } else {
                map.put("sim_permission", "0");
            }
            if (ActivityCompat.checkSelfPermission(BaseApplication.instance, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.put("location_permission", "1");
                // location is added only when a last GPS fix exists, longitude first: longitude
                // 116.4 and latitude 39.9 give "116.4,39.9".
                Location lastKnownGpsLocation = LocationHelper.getInstance().getLastKnownGpsLocation();
                if (lastKnownGpsLocation != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(lastKnownGpsLocation.getLongitude());//经度
                    sb.append(",");
                    sb.append(lastKnownGpsLocation.getLatitude());
                    map.put("location", sb.toString());
                }
            } else {
                map.put("location_permission", "0");
            }


            // Only the permission flag is recorded for storage; no storage-gated data is read
            // here.
            if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                map.put("storage_permission", "1");
            } else {
                map.put("storage_permission", "0");
            }
            String model = getDeviceModel();
            map.put("phone_type", model);

            DeviceInfoUtils2.BluetoothInfo bluetoothInfo = DeviceInfoUtils2.INSTANCE.getBluetoothInfo();
            Integer status1 = bluetoothInfo.getStatus();
            // is_bluetooth is omitted when the status is null. Name, address and state are added
            // only for status 1, and each only when non-null.
            if (status1 != null) {
                map.put("is_bluetooth", status1);
                if (status1.intValue() == 1) {
                    String name = bluetoothInfo.getName();
                    if (name != null) {
                        map.put("bluetooth_name", name);
                    }
                    String address = bluetoothInfo.getAddress();
                    if (address != null) {
                        map.put("bluetooth_address", address);
                    }
                    String status2 = bluetoothInfo.getState();
                    if (status2 != null) {
                        map.put("bluetooth_state", status2);
                    }
                }
            }

        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
        return map;
    }

    /**
     * Produces a Chinese-labelled, newline-separated text with numbered sections for hardware,
     * software, storage, SIM and battery. Unlike getDeviceInfo it has no catch, so an exception
     * from any reader propagates to the caller. It also adds items the map lacks, such as the
     * board, the language list, external storage and the second cpuinfo value.
     */
    public static String getDeviceReport(Context context) {

        //-----------电量信息------------
        BatteryManager batteryManager = (BatteryManager)
                context.getSystemService(Context.BATTERY_SERVICE);
        int batteryInfo = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryInfo = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("设备信息:");
        sb.append("\n1.硬件信息：");
        sb.append("\n " + "设备宽度: " + ScreenUtils.getScreenWidth());
        sb.append("\n " + "设备高度: " + ScreenUtils.getScreenHeight());
        String[] cpuInfo = getCpuInfo();
        // Uses both slots of getCpuInfo; either may be empty if /proc/cpuinfo could not be read.
        sb.append("\n CPU: " + "CPU型号:" + cpuInfo[0] + "\nCPU频率：" + cpuInfo[1]);
        sb.append("\n 厂商名: " + getManufacturer());
        sb.append("\n 产品名: " + getProduct());
        sb.append("\n 手机品牌: " + getBrand());
        sb.append("\n 手机型号: " + getPhoneModel());
        sb.append("\n 手机主板名: " + getBoard());
        sb.append("\n 设备名: " + getDevice());
        sb.append("\n fingerprit 信息: " + getFingerprint());
        sb.append("\n 硬件名: " + getHardware());
        sb.append("\n 主机: " + getHost());
        sb.append("\n 显示ID: " + getDisplay());
        sb.append("\n ID: " + getBuildId());
        sb.append("\n 硬件序列号: " + getSerial());
        sb.append("\n 手机用户名: " + getUser());

        sb.append("\n2.软件环境:");
        sb.append("\n Android 版本:" + getRelease());
        sb.append("\n Android 系统SDK:" + getSdkInt());
        sb.append("\n 当前手机系统语言:" + getSystemLanguage());
        String[] availableLanguages = getAvailableLanguages();
        StringBuilder lanSB = new StringBuilder();
        // Joins the codes with commas and no trailing separator, e.g. ["en","fr","en"] becomes
        // "en,fr,en". Duplicates remain because several locales share one language code.
        for (int index = 0; index < availableLanguages.length; index++) {
            lanSB.append(availableLanguages[index]);
            if (index != availableLanguages.length - 1) {
                lanSB.append(",");
            }
        }
        sb.append("\n 系统上的语言列表:" + lanSB.toString());

        sb.append("\n3.存储信息：" + MemoryInfoUtils.instance.getStorageStats().toString());
        sb.append("\n RAM 信息:" + MemoryInfoUtils.instance.getRamInfo(context));
        sb.append("\n RAM 信息 1:" + MemoryInfoUtils.instance.getRam1Size(context));
        sb.append("\n RAM 信息 2:" + MemoryInfoUtils.instance.getRam2Size(context));
        sb.append("\n 可用 RAM:" + MemoryInfoUtils.instance.getAvailableRam(context));
        sb.append("\n ROM 信息 内置SD卡:" + MemoryInfoUtils.instance.getRomInfo(context, 0));
        sb.append("\n ROM 信息 外置SD卡:" + MemoryInfoUtils.instance.getRomInfo(context, 1));
        sb.append("\n 手机内部存储空间:" + MemoryInfoUtils.instance.getInternalStorageSize(context));
        sb.append("\n 手机内部可用存储空间:" + MemoryInfoUtils.instance.getInternalAvailableSize(context));
        sb.append("\n 手机外部存储空间:" + MemoryInfoUtils.instance.getExternalStorageSize(context));
        sb.append("\n 手机外部可用存储空间:" + MemoryInfoUtils.instance.getExternalAvailableSize(context));

        // Without READ_PHONE_STATE the SIM section shows only a no-permission note and the
        // telephony readers are not called.
        if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sb.append("\n 4.sim信息:" + "没有权限");
        } else {
            sb.append("\n 4.sim信息:");
            sb.append("\n 运营商编号:" + getNetworkOperator(context));
            sb.append("\n 运营商名称:" + getNetworkOperatorName(context));
            sb.append("\n sim卡序列号:" + getSimSerialNumber(context));
            sb.append("\n 运营商编号:" + getNetworkCountryIso(context));
            sb.append("\n IMSI:" + getSubscriberId(context));
            sb.append("\n DeviceId:" + getImei(context));
        }
        // getBatteryInfo re-reads the sticky intent now, while the next line prints the capacity
        // taken at the start of the method, so the two readings can come from slightly different
        // moments.
        sb.append("\n 5.电量信息：" + getBatteryInfo(context));
        sb.append("\n 电量信息 1：" + batteryInfo);
        sb.append("\n CPU_ABI: " + Build.CPU_ABI);
        sb.append("\n TAGS: " + Build.TAGS);
        sb.append("\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
        return sb.toString();
    }

    //Build 系统信息=================

    /**
     * @return 获取**厂商**
     */
    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return 获取**产品**
     */
    private static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * @return 获取**品牌**
     */
    private static String getBrand() {
        return Build.BRAND;
    }

    /**
     * @return 获取**手机型号**
     */
    private static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * @return 获取**主板型号**
     */
    private static String getBoard() {
        return Build.BOARD;
    }

    /**
     * @return 获取**设备名**
     */
    private static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * @return 获取**指纹**
     */
    private static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * @return 获取**硬件**
     */
    private static String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * @return 获取**主机**
     */
    private static String getHost() {
        return Build.HOST;
    }

    /**
     * @return 获取**显示**
     */
    private static String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * @return 获取**ID**
     */
    private static String getBuildId() {
        return Build.ID;
    }

    private static String getUser() {
        return Build.USER;
    }

    /**
     * @return 获取**序列号**
     */
    private static String getSerial() {
        return Build.SERIAL;
    }

    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 获取**CPU 型号和频率**
     */
    private static String[] getCpuInfo() {
        // Reads only the first two lines of /proc/cpuinfo. The first line is split on whitespace
        // and every token from the third on is joined with a trailing space, so "Processor : ARMv7
        // rev 1" gives "ARMv7 rev 1 "; the third token of the second line goes into slot 1. Only
        // IOException is caught, leaving the slots "" or partly filled, while a file with too few
        // lines or tokens throws an unchecked exception to the caller.
        String str1 = "/proc/cpuinfo";
        String str2 = "";
        String[] cpuInfo = {"", ""};
        String[] arrayOfString;

        try {
            FileReader fw = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fw, 8192);
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            cpuInfo[1] += arrayOfString[2];
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return cpuInfo;
    }

    ///语言系统信息=================

    public static String getSystemLanguage() {
        // An app-level locale from BaseApplication takes precedence. Only an empty string falls
        // back to the default Locale's language, so a null from getLocale is returned as null.
        String language = BaseApplication.instance.getLocale();
        if ("".equals(language)) {
            return Locale.getDefault().getLanguage();
        } else {
            return language;
        }
    }

    /**
     * @return 获取能够支持的所有语言
     */
    private static String[] getAvailableLanguages() {
        // Holds one entry per available Locale in the same order, so its length matches
        // getAvailableLocales and codes shared by several locales repeat.
        String[] languages;
        Locale[] availableLocales = Locale.getAvailableLocales();   //能够支持的所有语言
        languages = new String[availableLocales.length];
        for (int i = 0; i < availableLocales.length; i++) {
            languages[i] = availableLocales[i].getLanguage();
        }
        return languages;
    }

    /**
     * Reads the same sticky battery intent as getDeviceInfo and formats the raw extras. level
     * means something only against scale, e.g. level 45 with scale 100 is 45 percent; temperature
     * is in tenths of a degree per its label, so 312 means 31.2.
     */
    private static String getBatteryInfo(Context context) {
        Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null, new
                IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int health = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
        boolean present = batteryBroadcast.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int level = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int pluged = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int voltage = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String technology = batteryBroadcast.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        return "\n状态：" + status + "\n" + " 健康: " + health + "\n present: " + present + "\n 电池剩余容量: " +
                level + "\n 电池最大值: " + scale + "\n 连接的电源插座: " + pluged + "\n mV: " +
                voltage + "\n 温度(0.1单位): " + temperature + "\n 电池类型: " + technology;
    }

    /**
     * The first Android ID obtained is persisted in AppPrefs and returned on every later call, so
     * later changes to the system value are not picked up. Settings.Secure is queried and the
     * result stored only while the stored value is empty.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = AppPrefs.getInstance().getFirstInstallAndroidId();
        if (StringUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString
                    (BaseApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppPrefs.getInstance().setFirstInstallAndroidId(androidId);
        }

        return androidId;
    }

    /**
     * Returns "" without a TelephonyManager but null without READ_PHONE_STATE, whereas the other
     * permission-gated readers return "" in both cases.
     */
    @SuppressLint("HardwareIds")
    private static String getSubscriberId(Context context) {
        // 国际移动用户识别码
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Prefixing "" turns a null from the platform into the literal text "null" instead of a
        // null reference; the other readers using this prefix behave the same way.
        String subscriberId = "" + telephonyManager.getSubscriberId();
        return subscriberId;
    }

    /**
     * No permission check is made here; only an absent telephony service yields "".
     */
    private static String getSimCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        String simCountryIso = "" + telephonyManager.getSimCountryIso();
        return simCountryIso;
    }

    /**
     * Gives "" when telephony is absent or READ_PHONE_STATE is missing, otherwise the platform
     * device ID as text.
     */
    private static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei = "" + telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * 获取sim序列号
     */
    @SuppressLint("HardwareIds")
    private static String getSimSerialNumber(Context context) {
        // Same shape as getImei: "" for an absent service or a missing permission, otherwise the
        // SIM serial as text.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(BaseApplication.instance, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String simSerialNumber = "" + telephonyManager.getSimSerialNumber();
        return simSerialNumber;
    }

    private static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        return "" + telephonyManager.getSimOperatorName();
    }

    private static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        return "" + telephonyManager.getSimOperator();
    }

    private static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        return "" + telephonyManager.getNetworkCountryIso();
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        // The only telephony reader without the "" prefix, so a null from the platform reaches
        // callers unchanged.
        return telephonyManager.getNetworkOperator();
    }

    private static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        return "" + telephonyManager.getNetworkOperatorName();
    }

    /**
     * Public access to the same Build.MODEL value that getPhoneModel returns privately;
     * getDeviceInfo stores it under phone_type.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }


}
