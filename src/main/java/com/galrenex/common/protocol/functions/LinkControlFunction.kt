/*
 * A single hook that observes a device's binding relation as a flow, which may emit null.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.binding_relation.BindingRelation
import kotlinx.coroutines.flow.Flow

interface LinkControlFunction {
    fun observeLinkControlRelationFlow(
        context: Context,
        thingID: String
    ): Flow<BindingRelation?>
}
