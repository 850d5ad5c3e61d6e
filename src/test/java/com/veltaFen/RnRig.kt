package com.veltaFen

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeArray
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactBridge
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.soloader.SoLoader
import com.veltaFen.react.BusinessPackage
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The React Native host's part in tests: the app's package list, its modules and JS-style promises. */
object RnRig {
    /**
     * Created at first use, once the Application exists. Every module() call shares this one
     * context.
     */
    val context: ReactApplicationContext by lazy { ReactApplicationContext(RuntimeEnvironment.getApplication()) }

    /** MainApplication's ReactPackage list, as the host reads it. */
    fun packages(): List<ReactPackage> {
        // getPackages is protected on ReactNativeHost, so it is reached by reflection.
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
        // Each call replaces the modules every ReactContext's getNativeModule sees, so the last
        // call wins for all contexts.
        val modules = packages().filterIsInstance<BusinessPackage>().single().createNativeModules(context)
        ShadowBridgeModules.modules = modules
        return modules.associateBy { it.name }
    }

    /** Installs the production-test app (a placeholder: the panel's factory app is not here) with its [activity]. */
    fun installFactoryActivity(activity: String): ComponentName {
        // Every call uses the same package and adds one more activity to it.
        val component = ComponentName("com.eWeLinkNSPro.dev", "com.eWeLinkNSPro.dev.$activity")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The package is installed before its activity, so the activity belongs to an installed
        // package.
        pm.installPackage(PackageInfo().apply {
            packageName = component.packageName
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        })
        pm.addActivityIfNotPresent(component)
        return component
    }

    /** Calls [method] of [module] as JS does, with a promise as its last argument; returns what it resolved. */
    fun resolve(module: NativeModule, method: String, vararg args: Any?): Any? {
        var result: Any? = null
        // The result is read right after invoke, so only a promise settled before invoke returns
        // is seen; otherwise null comes back. A rejection reaches the caller wrapped in
        // InvocationTargetException.
        val promise = PromiseImpl({ result = it.getOrNull(0) }, { throw AssertionError("rejected: ${it.toList()}") })
        // Throws if the module has no method of that name, or more than one.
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
        // Shared by every ReactContext, not kept per context.
        var modules: List<NativeModule> = emptyList()
    }
}

/** Stands for the bridge's native maps and arrays (libreactnativejni, absent here): Arguments gives React Native's Java-only ones. */
@Implements(Arguments::class)
class ShadowJavaOnlyArguments {
    companion object {
        /**
         * Maps and arrays made through Arguments are Java-only, so they need no native library.
         */
        @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
    }
}

/** Stands for SoLoader on the device (the host's .so files and the APK's class loader aren't on this JVM): init and loadLibrary do nothing. */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation fun init(context: Context, nativeExopackage: Boolean) {}
        /**
         * Nothing is loaded, and every library reports success.
         */
        @JvmStatic @Implementation fun loadLibrary(shortName: String): Boolean = true
    }
}

/** Stands for the React root view's start (loadApp runs the JS bundle on the native bridge, absent here): does nothing. */
@Implements(ReactActivityDelegate::class)
class ShadowReactLoadApp {
    @Implementation protected fun loadApp(appKey: String?) {}
}

/** A promise that JS saw rejected, with the error map the bridge gave it. */
class Rejected(val error: Map<String, Any?>) : Exception("rejected: $error")

/**
 * The host's JS side: the app's modules are made on it by the app's BusinessPackage; its event emitter records what
 * they emit; its UI queue is the main looper, as on the device.
 */
class JsHost : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
    private val events = LinkedBlockingQueue<Pair<String, Any?>>()
    /**
     * A proxy for the emitter: emit records its name and payload, and every other call does
     * nothing and returns null.
     */
    private val emitter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RCTDeviceEventEmitter::class.java),
        InvocationHandler { _, method, args -> if (method.name == "emit") events += args[0] as String to args.getOrNull(1); null })

    /**
     * Every JS module interface gets this proxy. The cast throws for any interface other than
     * RCTDeviceEventEmitter.
     */
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)

    override fun runOnUiQueueThread(runnable: Runnable) {
        // This is posted, not run: it runs only when the main looper is idled, as event() does.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    fun module(name: String): NativeModule =
        RnRig.packages().filterIsInstance<BusinessPackage>().single().createNativeModules(this).single { it.name == name }

    /** Calls [method], which takes no promise, as JS does. */
    fun run(module: NativeModule, method: String, vararg args: Any?) {
        // No promise is appended. Throws unless exactly one method has that name.
        module.javaClass.methods.single { it.name == method }.invoke(module, *args)
    }

    /** Calls [method] as JS does, with a promise last; the future completes when the module settles the promise. */
    fun call(module: NativeModule, method: String, vararg args: Any?): CompletableFuture<Any?> {
        val result = CompletableFuture<Any?>()
        val promise = PromiseImpl({ result.complete(it.getOrNull(0)) },
            { result.completeExceptionally(Rejected((it[0] as ReadableMap).toHashMap())) })
        module.javaClass.methods.single { it.name == method }.invoke(module, *args, promise)
        return result
    }

    /** The next event [name] that [accept]s, as JS receives it; other events are passed over. */
    fun event(name: String, timeoutMs: Long = 60_000, accept: (Map<String, Any?>) -> Boolean = { true }): Map<String, Any?> {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each pass idles the main looper so posted work can emit, then waits up to 50 ms for
            // an event.
            shadowOf(Looper.getMainLooper()).idle()
            val (emitted, payload) = events.poll(50, TimeUnit.MILLISECONDS) ?: continue
            // A payload that is not a ReadableMap, null included, becomes an empty map.
            val map = (payload as? ReadableMap)?.toHashMap() ?: emptyMap()
            // Non-matching events are dropped, not put back, so a later event() call cannot see
            // them.
            if (emitted == name && accept(map)) return map
        }
        // The timeout is shown in whole seconds, e.g. 60000 ms as 60 s.
        throw AssertionError("no $name event in ${timeoutMs / 1000} s")
    }
}

// The host's native bridge, played in the JVM: ReactBridge loads no library, and the bridge's native maps and arrays
// keep their entries on the Java side, where the host's C++ would keep them, so modules can build events and results.

private fun readableType(value: Any?): ReadableType = when (value) {
    // Any value that is not null, Boolean, Number, String or a native map is reported as an Array.
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is ReadableNativeMap -> ReadableType.Map
    else -> ReadableType.Array
}

@Implements(value = ReactBridge::class, isInAndroidSdk = false)
class ShadowReactBridge {
    companion object {
        /**
         * staticInit does nothing, so no native library is loaded.
         */
        @JvmStatic @Implementation fun staticInit() {}
    }
}

@Implements(value = NativeMap::class, isInAndroidSdk = false)
open class ShadowNativeMap {
    /**
     * Insertion order is kept, so importKeys, importValues and importTypes line up index by index.
     */
    val entries = LinkedHashMap<String, Any?>()
    @Implementation override fun toString() = entries.toString()
}

@Implements(value = ReadableNativeMap::class, isInAndroidSdk = false)
open class ShadowReadableNativeMap : ShadowNativeMap() {
    @Implementation fun importKeys(): Array<String> = entries.keys.toTypedArray()
    @Implementation fun importValues(): Array<Any?> = entries.values.toTypedArray()
    @Implementation fun importTypes(): Array<Any?> = entries.values.map(::readableType).toTypedArray()
}

@Implements(value = WritableNativeMap::class, isInAndroidSdk = false)
class ShadowWritableNativeMap : ShadowReadableNativeMap() {
    @Implementation fun putBoolean(key: String, value: Boolean) { entries[key] = value }
    @Implementation fun putDouble(key: String, value: Double) { entries[key] = value }
    // numbers cross the bridge as doubles
    @Implementation fun putInt(key: String, value: Int) { entries[key] = value.toDouble() }
    @Implementation fun putNull(key: String) { entries[key] = null }
    @Implementation fun putString(key: String, value: String?) { entries[key] = value }
    @Implementation fun putNativeMap(key: String, value: ReadableNativeMap?) { entries[key] = value }
    @Implementation fun putNativeArray(key: String, value: ReadableNativeArray?) { entries[key] = value }
}

@Implements(value = NativeArray::class, isInAndroidSdk = false)
open class ShadowNativeArray {
    val items = ArrayList<Any?>()
    @Implementation override fun toString() = items.toString()
}

@Implements(value = ReadableNativeArray::class, isInAndroidSdk = false)
open class ShadowReadableNativeArray : ShadowNativeArray() {
    @Implementation fun importArray(): Array<Any?> = items.toTypedArray()
    @Implementation fun importTypeArray(): Array<Any?> = items.map(::readableType).toTypedArray()
}

@Implements(value = WritableNativeArray::class, isInAndroidSdk = false)
class ShadowWritableNativeArray : ShadowReadableNativeArray() {
    @Implementation fun pushNull() { items += null }
    @Implementation fun pushBoolean(value: Boolean) { items += value }
    @Implementation fun pushDouble(value: Double) { items += value }
    /**
     * Ints are stored as doubles, as putInt does.
     */
    @Implementation fun pushInt(value: Int) { items += value.toDouble() }
    @Implementation fun pushString(value: String?) { items += value }
    @Implementation fun pushNativeArray(value: ReadableNativeArray?) { items += value }
    @Implementation fun pushNativeMap(value: ReadableNativeMap?) { items += value }
}
