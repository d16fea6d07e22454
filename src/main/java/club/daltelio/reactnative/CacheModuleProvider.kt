/*
 * Supplies CacheModule to the package; every get() constructs a new instance with the saved React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.CacheModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class CacheModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<CacheModule> {
  override fun get(): CacheModule = createModule()

  fun createModule(): CacheModule = CacheModule(reactContext)

}
