/*
 * Attaches the sys module to the message manager in three steps. onInit builds the shared services
 * and registers 31 request handlers. onMount starts 13 background collections on the given scope
 * and keeps their Jobs. onUnMount cancels those Jobs. Handlers that deal with login and password
 * state receive the same service objects. The collection Jobs are the only mutable state the
 * module holds itself.
 */
package com.galrenex.localweb.web.modules.sys

import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.sys.collection.startCustomDomainCollection
import com.galrenex.localweb.web.modules.sys.collection.startHumitureSourceCollection
import com.galrenex.localweb.web.modules.sys.collection.startLocalWeatherCityInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startPerformanceInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startRelayInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startRingtoneInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startScreenInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startScreenSaverInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startSessionAuthCollection
import com.galrenex.localweb.web.modules.sys.collection.startSwitchesOutletNameCollection
import com.galrenex.localweb.web.modules.sys.collection.startSysInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startWallpaperInfoCollection
import com.galrenex.localweb.web.modules.sys.collection.startWeatherInfoCollection
import com.galrenex.localweb.web.modules.sys.handler.CheckFirmwareHandler
import com.galrenex.localweb.web.modules.sys.handler.CheckOtaHandler
import com.galrenex.localweb.web.modules.sys.handler.DisarmedSecurityCodeHandler
import com.galrenex.localweb.web.modules.sys.handler.FeedbackHandler
import com.galrenex.localweb.web.modules.sys.handler.GenerateResetCodeHandle
import com.galrenex.localweb.web.modules.sys.handler.GetCurrentTimestampHandle
import com.galrenex.localweb.web.modules.sys.handler.GetWeatherHandler
import com.galrenex.localweb.web.modules.sys.handler.GuestModeHandler
import com.galrenex.localweb.web.modules.sys.handler.HumitureSourceHandler
import com.galrenex.localweb.web.modules.sys.handler.InitBridgeHandler
import com.galrenex.localweb.web.modules.sys.handler.LoginHandler
import com.galrenex.localweb.web.modules.sys.handler.PanelTemperatureUnitHandler
import com.galrenex.localweb.web.modules.sys.handler.PreviewRingtoneHandler
import com.galrenex.localweb.web.modules.sys.handler.RebootHandler
import com.galrenex.localweb.web.modules.sys.handler.ResetHandler
import com.galrenex.localweb.web.modules.sys.handler.ResetSecurityCodeHandler
import com.galrenex.localweb.web.modules.sys.handler.SetCustomDomainHandler
import com.galrenex.localweb.web.modules.sys.handler.SetForgotPasswordStateHandler
import com.galrenex.localweb.web.modules.sys.handler.SetLocationHandler
import com.galrenex.localweb.web.modules.sys.handler.SetNameHandler
import com.galrenex.localweb.web.modules.sys.handler.SetPasswordHandler
import com.galrenex.localweb.web.modules.sys.handler.SetRelayHandler
import com.galrenex.localweb.web.modules.sys.handler.SetSecurityCodeHandler
import com.galrenex.localweb.web.modules.sys.handler.SetSwitchesOutletNameHandler
import com.galrenex.localweb.web.modules.sys.handler.SetTimeZoneHandler
import com.galrenex.localweb.web.modules.sys.handler.SetTurboModeHandler
import com.galrenex.localweb.web.modules.sys.handler.SetWallpaperBlurHandler
import com.galrenex.localweb.web.modules.sys.handler.SetWebsitesHandler
import com.galrenex.localweb.web.modules.sys.handler.SwitchZigbeeNetworkRoleHandler
import com.galrenex.localweb.web.modules.sys.handler.VerifyResetCodeHandle
import com.galrenex.localweb.web.modules.sys.handler.WebLanguageHandler
import com.galrenex.localweb.web.modules.sys.service.SysAuthService
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import com.galrenex.localweb.web.util.cancelAll

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Passes "sys" to the base module, the same prefix carried by every SysActions value.
 */
class SysModule : BaseWsModule("sys") {
    companion object {
        const val TAG = "SysModule"
    }

    /**
     * Holds the Jobs returned by the collection starters so that onUnMount can stop them. A
     * CopyOnWriteArrayList iterates over a snapshot, so cancelling and adding from different
     * coroutines cannot throw ConcurrentModificationException.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        // The base initialisation runs first, before any handler is registered.
        super.onInit(manager, scope)
        // One SysAuthService instance is created on each onInit call. It is handed to
        // LoginHandler, InitBridgeHandler and SetPasswordHandler, so all three act on the same
        // service object.
        val sysAuthService = SysAuthService()
        registerRequest(LoginHandler(sysAuthService))
        // SysForgotPasswordService is passed by name without a constructor call, so it is a single
        // object shared by this handler and SetPasswordHandler.
        registerRequest(SetForgotPasswordStateHandler(SysForgotPasswordService))
        registerRequest(InitBridgeHandler(sysAuthService))
        // Besides both services, this handler gets the module scope, as does
        // SetSwitchesOutletNameHandler further down. No other handler here is given the scope.
        registerRequest(SetPasswordHandler(scope, sysAuthService, SysForgotPasswordService))
        registerRequest(GenerateResetCodeHandle())
        registerRequest(VerifyResetCodeHandle())
        // PreviewRingtoneHandler and SetWallpaperBlurHandler are registered as objects rather than
        // new instances, so repeated onInit calls reuse the same handler.
        registerRequest(PreviewRingtoneHandler)
        registerRequest(GetCurrentTimestampHandle())
        registerRequest(GuestModeHandler())
        registerRequest(HumitureSourceHandler())
        registerRequest(PanelTemperatureUnitHandler())
        registerRequest(ResetHandler())
        registerRequest(SetSecurityCodeHandler())
        registerRequest(DisarmedSecurityCodeHandler())
        registerRequest(ResetSecurityCodeHandler())
        registerRequest(RebootHandler())
        registerRequest(SetWebsitesHandler())
        registerRequest(SetTurboModeHandler())
        registerRequest(SwitchZigbeeNetworkRoleHandler())
        registerRequest(WebLanguageHandler())
        registerRequest(SetWallpaperBlurHandler)
        registerRequest(SetNameHandler())
        registerRequest(SetTimeZoneHandler())
        registerRequest(CheckFirmwareHandler())
        registerRequest(CheckOtaHandler())
        registerRequest(SetRelayHandler())
        registerRequest(GetWeatherHandler())
        registerRequest(FeedbackHandler())
        registerRequest(SetLocationHandler())
        registerRequest(SetSwitchesOutletNameHandler(scope))
        registerRequest(SetCustomDomainHandler())
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        // Each start function is an extension on the given scope and returns its Job. All 13 Jobs
        // are appended to collectionJobs, alongside any Jobs the list already holds.
        collectionJobs.addAll(
            listOf(
                scope.startSysInfoCollection(),
                scope.startWallpaperInfoCollection(),
                scope.startRingtoneInfoCollection(),
                scope.startScreenSaverInfoCollection(),
                scope.startSessionAuthCollection(),
                scope.startScreenInfoCollection(),
                scope.startRelayInfoCollection(),
                scope.startWeatherInfoCollection(),
                scope.startPerformanceInfoCollection(),
                scope.startHumitureSourceCollection(),
                scope.startLocalWeatherCityInfoCollection(),
                scope.startSwitchesOutletNameCollection(),
                scope.startCustomDomainCollection(),
            )
        )
    }

    override suspend fun onUnMount() {
        // Cancels every Job gathered in collectionJobs through the cancelAll helper. Without this
        // call, the collections' lifetime would depend only on the scope they were started in.
        collectionJobs.cancelAll()
    }
}
