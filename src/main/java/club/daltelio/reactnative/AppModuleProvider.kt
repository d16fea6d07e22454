/*
 * Creates AppModule for the React package; each get() builds a fresh instance from the held React
 * context.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.AppModule

import com.facebook.react.bridge.ReactApplicationContext

import javax.inject.Provider

internal class AppModuleProvider(
        private val reactContext: ReactApplicationContext): Provider<AppModule> {
  override fun get(): AppModule = createModule()

  fun createModule(): AppModule = AppModule(reactContext)

}
