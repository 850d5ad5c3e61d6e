/*
 * Carries the List<BindingRelation> generic type for Gson parsing.
 */
package com.galrenex.common.manager.binding_relation

import com.google.gson.reflect.TypeToken

internal class GatewayBindRelationsFlowTypeToken : TypeToken<List<BindingRelation>>()
