/*
 * Builds BroadcastModule on request; each get() call returns a new module constructed with the
 * stored React context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.BroadcastModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class BroadcastModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<BroadcastModule> {
  override fun get(): BroadcastModule = createModule()

  fun createModule(): BroadcastModule = BroadcastModule(reactContext)

}
