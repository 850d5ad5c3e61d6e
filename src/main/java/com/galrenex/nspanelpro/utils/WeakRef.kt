/*
 * Property delegate that holds its value through a WeakReference, so reads return null once the
 * value is garbage-collected; assigning null drops the reference.
 */
package com.galrenex.nspanelpro.utils

import java.lang.ref.WeakReference

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WeakRef<T> : ReadWriteProperty<Any?, T?> {
    private var weakRef: WeakReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return weakRef?.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        weakRef = value?.let { WeakReference(it) }
    }
}
