/*
 * Maps each build variant to the project name sent as the CMS project query parameter.
 */
package com.galrenex.nspanelpro.apis.cms

enum class ProjectName(val value: String) {
    UI_ID195("nspro"),
    UI_ID203("nspro-cn"),
    UI_ID219("nspro-ewelink"),
    UI_ID228("nspro228"),
    UI_ID278("nspro278")
}
