/*
 * Makes UdeskModule when requested; each get() call builds a new module from the kept React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.UdeskModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class UdeskModuleProvider(
    private val reactContext: ReactApplicationContext) : Provider<UdeskModule> {
  override fun get(): UdeskModule = createModule()

  fun createModule(): UdeskModule = UdeskModule(reactContext)

}
