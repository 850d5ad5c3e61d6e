/*
 * Response body that carries a list of EnergyGroup entries in data, which defaults to an empty
 * list.
 */
package com.galrenex.common.repository.energy

import com.galrenex.common.http.base.BaseResponse

class GetEnergyGroupListResponse : BaseResponse() {
    var data: List<EnergyGroup> = listOf()
}
