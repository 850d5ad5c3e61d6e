package com.galrenex.common.manager.fabric

import com.galrenex.common.model.IFabricsChangedListener

/**
 * Kind of client behind a fabric-list listener.
 */
enum class ClientType {
    /**
     * The only kind; type() returns it for every listener.
     */
    NORMAL_USER
}

/**
 * The listeners carry no type of their own, so every one counts as a normal user.
 */
internal fun IFabricsChangedListener.type(): ClientType = ClientType.NORMAL_USER
