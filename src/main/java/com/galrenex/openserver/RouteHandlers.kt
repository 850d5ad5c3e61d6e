package com.galrenex.openserver

import android.content.Context
import io.ktor.server.routing.RoutingHandler

/**
 * Each function builds the handler for one route. The lambda forms run the matching call
 * extension, and the others return route objects.
 */
fun uploadMqttTlsCertificate(context: Context): RoutingHandler = { uploadCertificate(context) }

fun deleteMqttTlsCertificate(context: Context): RoutingHandler = { deleteCertificate(context) }

fun getBridge(context: Context): RoutingHandler = { bridgeInfo(context) }

/**
 * These lambdas take no Context and work only on the call itself.
 */
fun getAccessToken(): RoutingHandler = { bridgeAccessToken() }

fun putConfig(): RoutingHandler = { updateBridgeInfo() }

fun postSpeaker(context: Context): RoutingHandler = { controlSpeaker(context) }

fun postReboot(): RoutingHandler = { controlReboot() }

fun putBrightness(): RoutingHandler = { updateBrightnessSetting() }

/**
 * Unlike the other route objects, this one is built without a Context.
 */
fun putDisplay(): RoutingHandler = UpdateDisplaySettingRoute()

fun postWakeUp(context: Context): RoutingHandler = DisplayWakeUpRoute(context)

fun getThermostats(context: Context): RoutingHandler = GetThermostatsRoute(context)

fun putThermostat(context: Context): RoutingHandler = SetThermostatsRoute(context)

fun uploadMainBkim(context: Context): RoutingHandler = UploadMainBkimRoute(context)

fun uploadScreenSaverImage(context: Context): RoutingHandler = UploadMultiBkimRoute(context)

fun deleteScreenSaverImage(context: Context): RoutingHandler = DeleteBkimSlotsRoute(context)

fun uploadAudio(context: Context): RoutingHandler = UploadAudioRoute(context)

fun deleteAudio(context: Context): RoutingHandler = DeleteAudioRoute(context)

fun renameAudio(context: Context): RoutingHandler = RenameAudioRoute(context)

fun uploadSystemAudio(context: Context): RoutingHandler = { uploadSystemAudioRoute(context) }

fun sseBridge(): RoutingHandler = { sseBridgeRoute() }

fun getSecurity(context: Context): RoutingHandler = { getSecurityListRoute(context) }

fun disableSecurity(context: Context): RoutingHandler = { cancelSecurityRoute(context) }

fun enableSecurity(context: Context): RoutingHandler = { setSecurityRoute(context) }

fun homeAssistantCode(): RoutingHandler = { haCodeRoute() }

/**
 * Serves the LAN zeroconf relay requests, /zeroconf/switch and /zeroconf/switches, that
 * RelayControlManager handles.
 */
fun zeroconf(context: Context): RoutingHandler = { relayControlRoute(context) }
