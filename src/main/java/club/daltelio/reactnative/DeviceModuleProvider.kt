/*
 * Produces DeviceModule for the package; each get() call creates a fresh module bound to the held
 * React context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.DeviceModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class DeviceModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<DeviceModule> {
  override fun get(): DeviceModule = createModule()

  fun createModule(): DeviceModule = DeviceModule(reactContext)

}
