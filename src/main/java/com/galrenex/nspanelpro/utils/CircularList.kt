/*
 * Cycles through a growable list with a wrapping index. next returns the current item and then
 * advances, going back to 0 after the last one, so size 3 gives 0, 1, 2, 0.
 */
package com.galrenex.nspanelpro.utils

class CircularList<T>(private val items: MutableList<T> = mutableListOf()) {

    private var index = 0

    fun next(): T {
        val currentItem = items[index]
        index = (index + 1) % items.size
        return currentItem
    }

    fun peekNext(): T {
        if( items.isEmpty() ) {
            throw IllegalArgumentException("CircularList is empty")
        }
        return items[(index + 1) % items.size]
    }

    fun current(): T {
        return items[index]
    }

    fun reset() {
        index = 0
    }

    fun add(item: T) {
        items.add(item)
    }

    fun getSize(): Int {
        return items.size
    }
}
