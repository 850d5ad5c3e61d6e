package com.veltaFen

import android.content.Context
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.SoLoader
import com.veltaFen.react.BusinessPackage
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The React Native host's part in tests: the app's package list, its modules and JS-style promises. */
object RnRig {
    val context: ReactApplicationContext by lazy { ReactApplicationContext(RuntimeEnvironment.getApplication()) }

    /** MainApplication's ReactPackage list, as the host reads it. */
    fun packages(): List<ReactPackage> {
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return getPackages.invoke(MainApplication().reactNativeHost) as List<ReactPackage>
    }

    /** The native module that the app's BusinessPackage registers under [name]. */
    fun module(name: String): NativeModule =
        packages().filterIsInstance<BusinessPackage>().single().createNativeModules(context).single { it.name == name }

    /**
     * BusinessPackage's modules by name on [context] (by default a new one of this test's Application), which find
     * one another through the bridge as getNativeModule does (tests that use it take ShadowBridgeModules).
     */
    fun bridgedModules(context: ReactApplicationContext = ReactApplicationContext(RuntimeEnvironment.getApplication())): Map<String, NativeModule> {
        val modules = packages().filterIsInstance<BusinessPackage>().single().createNativeModules(context)
        ShadowBridgeModules.modules = modules
        return modules.associateBy { it.name }
    }

    /** Calls [method] of [module] as JS does, with a promise as its last argument; returns what it resolved. */
    fun resolve(module: NativeModule, method: String, vararg args: Any?): Any? {
        var result: Any? = null
        val promise = PromiseImpl({ result = it.getOrNull(0) }, { throw AssertionError("rejected: ${it.toList()}") })
        val call = module.javaClass.methods.single { it.name == method }
        call.invoke(module, *args, promise)
        return result
    }
}

/** Stands for the JS bridge's module registry (the native CatalystInstance): getNativeModule finds the module of that class among RnRig.bridgedModules. */
@Implements(ReactContext::class)
class ShadowBridgeModules {
    @Implementation
    fun <T : NativeModule> getNativeModule(type: Class<T>): T? = modules.filterIsInstance(type).firstOrNull()

    companion object {
        var modules: List<NativeModule> = emptyList()
    }
}

/** Stands for the bridge's native maps and arrays (libreactnativejni, absent here): Arguments gives React Native's Java-only ones. */
@Implements(Arguments::class)
class ShadowJavaOnlyArguments {
    companion object {
        @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
    }
}

/** Stands for SoLoader on the device (the host's .so files and the APK's class loader aren't on this JVM): init and loadLibrary do nothing. */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation fun init(context: Context, nativeExopackage: Boolean) {}
        @JvmStatic @Implementation fun loadLibrary(shortName: String): Boolean = true
    }
}

/** Stands for the React root view's start (loadApp runs the JS bundle on the native bridge, absent here): does nothing. */
@Implements(ReactActivityDelegate::class)
class ShadowReactLoadApp {
    @Implementation protected fun loadApp(appKey: String?) {}
}
