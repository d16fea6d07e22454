/*
 * Builds RouterModule on demand; each get() call creates a new instance tied to the stored React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.RouterModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class RouterModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<RouterModule> {
  override fun get(): RouterModule = createModule()

  fun createModule(): RouterModule = RouterModule(reactContext)

}
