/*
 * Builds GooglePayModule on request; every get() call returns a new instance created with the
 * stored React context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.GooglePayModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class GooglePayModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<GooglePayModule> {
  override fun get(): GooglePayModule = createModule()

  fun createModule(): GooglePayModule = GooglePayModule(reactContext)

}
