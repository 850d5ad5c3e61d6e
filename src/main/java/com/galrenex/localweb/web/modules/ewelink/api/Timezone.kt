/*
 * Time zone model with a string id and an integer offset, both nullable.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.google.gson.annotations.SerializedName

data class Timezone(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("offset")
    val offset: Int? = null
)
