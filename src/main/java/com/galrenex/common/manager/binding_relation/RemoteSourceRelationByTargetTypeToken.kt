/*
 * Captures the List<BindingRelation> type so Gson can parse relation lists.
 */
package com.galrenex.common.manager.binding_relation

import com.google.gson.reflect.TypeToken

internal class RemoteSourceRelationByTargetTypeToken : TypeToken<List<BindingRelation>>()
