/*
 * Creates LogModule on demand; each get() call builds a new module from the kept React context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.LogModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class LogModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<LogModule> {
  override fun get(): LogModule = createModule()

  fun createModule(): LogModule = LogModule(reactContext)

}
