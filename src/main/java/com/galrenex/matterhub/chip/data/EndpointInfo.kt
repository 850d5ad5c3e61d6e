package com.galrenex.matterhub.chip.data

/**
 * Endpoint as read from the descriptor cluster; bridgeNodeEndpointValue is the only field set
 * after construction, and the two detail lists start empty for filling later.
 */
data class EndpointInfo (
    /**
     * ID of endpoint.
     */
    val endpointValue: Int,

    /**
     * List of device type, eg: light.
     */
    val deviceTypeList: List<Long>,

    val partsList: List<Int>, // endpoints listed in the descriptor parts list
    /**
     * List of cluster id that is server
     */
    val serverClusters: List<Long>,

    /**
     * List of cluster id that is client
     */
    val clientClusters: List<Long>,

    val serverClusterListDetail:  MutableList<ClusterDetailInfo> = mutableListOf(),

    val clientClusterListDetail:  MutableList<ClusterDetailInfo> = mutableListOf(),

    var bridgeNodeEndpointValue : Int? = null
)
