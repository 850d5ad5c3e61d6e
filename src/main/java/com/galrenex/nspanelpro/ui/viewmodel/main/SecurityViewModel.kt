package com.galrenex.nspanelpro.ui.viewmodel.main

import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.model.SecuritySetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The armed security mode and the three mode settings (at home, away, sleep). */
class SecurityViewModel(scope: CoroutineScope) {

    /**
     * Seeded from the repository's current value, so securityType is right before the flow emits.
     */
    val securityTypeStateFlow: StateFlow<Int> = SecurityRepository.securityTypeFlow
        .stateIn(scope, SharingStarted.Eagerly, SecurityRepository.securityType)

    val securityType: Int get() = securityTypeStateFlow.value

    /**
     * A setting may be null. Each mode's flow is seeded from its own synchronous read.
     */
    val securitySetting1StateFlow: StateFlow<SecuritySetting?> = SecurityRepository.getSecuritySetting1Flow()
        .stateIn(scope, SharingStarted.Eagerly, SecurityRepository.getSecuritySetting1())
    val securitySetting2StateFlow: StateFlow<SecuritySetting?> = SecurityRepository.getSecuritySetting2Flow()
        .stateIn(scope, SharingStarted.Eagerly, SecurityRepository.getSecuritySetting2())
    val securitySetting3StateFlow: StateFlow<SecuritySetting?> = SecurityRepository.getSecuritySetting3Flow()
        .stateIn(scope, SharingStarted.Eagerly, SecurityRepository.getSecuritySetting3())
}
