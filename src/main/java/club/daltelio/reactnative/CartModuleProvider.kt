/*
 * Makes CartModule when asked; each get() call produces a new module bound to the kept React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.CartModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class CartModuleProvider(
    private val reactContext: ReactApplicationContext) : Provider<CartModule> {
  override fun get(): CartModule = createModule()

  fun createModule(): CartModule = CartModule(reactContext)
}
