/*
 * Supplies ShareModule to the package; every get() constructs a fresh module with the held React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.ShareModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class ShareModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<ShareModule> {
  override fun get(): ShareModule = createModule()

  fun createModule(): ShareModule = ShareModule(reactContext)

}
