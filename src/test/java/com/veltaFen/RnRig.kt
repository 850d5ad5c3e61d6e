package com.veltaFen

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.veltaFen.react.BusinessPackage
import org.robolectric.RuntimeEnvironment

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

    /** Calls [method] of [module] as JS does, with a promise as its last argument; returns what it resolved. */
    fun resolve(module: NativeModule, method: String, vararg args: Any?): Any? {
        var result: Any? = null
        val promise = PromiseImpl({ result = it.getOrNull(0) }, { throw AssertionError("rejected: ${it.toList()}") })
        val call = module.javaClass.methods.single { it.name == method }
        call.invoke(module, *args, promise)
        return result
    }
}
