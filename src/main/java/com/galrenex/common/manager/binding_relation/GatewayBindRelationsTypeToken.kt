package com.galrenex.common.manager.binding_relation

import com.google.gson.reflect.TypeToken

/**
 * 绑定关系列表类型
 */
internal class GatewayBindRelationsTypeToken : TypeToken<List<BindingRelation>>()
