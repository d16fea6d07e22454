/*
 * Reads the default Bluetooth adapter once per call and packs its on/off status, plus its name,
 * address and state code when it is on.
 */
package club.daltelio.baselibrary.utils

import android.bluetooth.BluetoothAdapter

/**
 * Bluetooth state for the device report.
 */
object DeviceInfoUtils2 {

    /**
     * status: 1 when Bluetooth is on, 0 when off, null when the device has none; name, address and
     * state (the adapter's BluetoothAdapter.STATE_* code) only when it is on and readable.
     */
    class BluetoothInfo(val status: Int?, val name: String?, val address: String?, val state: String? = null)

    fun getBluetoothInfo(): BluetoothInfo {
        /**
         * No default adapter means the device has no Bluetooth, which is the only case with a null
         * status.
         */
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return BluetoothInfo(null, null, null)
        return try {
            if (adapter.isEnabled) {
                BluetoothInfo(1, adapter.name, adapter.address, adapter.state.toString())
            } else {
                BluetoothInfo(0, null, null)
            }
        } catch (e: SecurityException) {
            BluetoothInfo(0, null, null)
        }
    }
}
