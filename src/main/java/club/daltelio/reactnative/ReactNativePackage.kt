/*
 * Exposes twelve native modules to React Native through LazyReactPackage. getNativeModules pairs
 * each module class with a provider that holds the React context. The package therefore hands over
 * factories rather than instances, and no module is constructed inside this method. Module
 * metadata comes separately, from getReactModuleInfoProvider. Adding a module means writing a
 * provider like the others and a matching spec entry here.
 */
package club.daltelio.reactnative

import club.daltelio.rn.modules.AccountModule
import club.daltelio.rn.modules.AppModule
import club.daltelio.rn.modules.BroadcastModule
import club.daltelio.rn.modules.CacheModule
import club.daltelio.rn.modules.CartModule
import club.daltelio.rn.modules.CookieModule
import club.daltelio.rn.modules.DeviceModule
import club.daltelio.rn.modules.GooglePayModule
import club.daltelio.rn.modules.LogModule
import club.daltelio.rn.modules.RouterModule
import club.daltelio.rn.modules.ShareModule
import club.daltelio.rn.modules.UdeskModule

import com.facebook.react.LazyReactPackage
import com.facebook.react.bridge.ModuleSpec
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

class ReactNativePackage : LazyReactPackage() {

  /**
   * Each call makes new providers for the given context. In every spec, the class and the provider
   * must refer to the same module type, because the provider builds exactly that class.
   */
  override fun getNativeModules(reactContext: ReactApplicationContext): List<ModuleSpec> {
    return listOf(
        ModuleSpec.nativeModuleSpec(
            LogModule::class.java,
            LogModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            CookieModule::class.java,
            CookieModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            AppModule::class.java,
            AppModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            BroadcastModule::class.java,
            BroadcastModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            CacheModule::class.java,
            CacheModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            RouterModule::class.java,
            RouterModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            AccountModule::class.java,
            AccountModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            ShareModule::class.java,
            ShareModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            DeviceModule::class.java,
            DeviceModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            CartModule::class.java,
            CartModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            UdeskModule::class.java,
            UdeskModuleProvider(reactContext)
        ),
        ModuleSpec.nativeModuleSpec(
            GooglePayModule::class.java,
            GooglePayModuleProvider(reactContext)
        )
    )
  }

  /**
   * Module info is looked up by reflection from this package's class rather than listed by hand.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
      LazyReactPackage.getReactModuleInfoProviderViaReflection(this)
}
