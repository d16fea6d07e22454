/*
 * Supplies CookieModule on demand; every get() call constructs a new module using the stored React
 * application context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.CookieModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class CookieModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<CookieModule> {
  override fun get(): CookieModule = createModule()

  fun createModule(): CookieModule = CookieModule(reactContext)

}
