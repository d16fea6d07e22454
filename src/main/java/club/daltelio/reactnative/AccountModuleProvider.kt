/*
 * Builds AccountModule on demand; every get() call creates a new instance tied to the stored React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.AccountModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class AccountModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<AccountModule> {
  override fun get(): AccountModule = createModule()

  fun createModule(): AccountModule = AccountModule(reactContext)

}
