/*
 * Handles HTTP requests that upload or delete a certificate of one of three kinds ("ca",
 * "clientCa", "clientKey"), passing the work to the service held in
 * ServiceManager.syncToHAService. Upload reads a multipart body, collects the file bytes and the
 * form fields, checks them, and builds a CertificateUploadRequest; delete reads the kind from the
 * call parameters. In both handlers, an IllegalArgumentException becomes a paramsError response
 * and any other exception becomes a serverError.
 */
package com.galrenex.openserver.routes.hacertificate

import android.content.Context
import android.util.Log

import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.openserver.TAG
import com.galrenex.openserver.ResponseData
import com.galrenex.openserver.utils.OpenApiResponseUtil

import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall

/**
 * Handle upload certificate request
 */
suspend fun handleUploadCertificate(context: Context, call: RoutingCall) {
    // The IllegalArgumentException catch must stay before the Exception catch, since it is a
    // subclass. Failed require checks and unknown types land there.
    try {
        // Receive multipart data
        val multipartData = call.receive<MultiPartData>()

        // These are captured and changed inside the forEachPart lambda, so Kotlin cannot
        // smart-cast them later; hence the !! uses below.
        var fileName: String? = null
        var fileData: ByteArray? = null
        // Parts are applied in arrival order, so later parts win. For example, a file of 1200
        // bytes sets size to 1200; a later "size" field of "abc" resets it to null. The request
        // then falls back to fileData's length.
        var size: Int? = null
        var certificateType: String? = null

        // Each branch disposes its part once read, so the resources of every part are released,
        // including unrecognised parts.
        multipartData.forEachPart { partData ->
            when (partData) {
                is PartData.FileItem -> {
                    // Read file data
                    fileName = partData.originalFileName ?: "unknown.pem"
                    // Reads the whole file into memory; use closes the stream even if reading
                    // fails.
                    fileData = partData.streamProvider().use { input ->
                        input.readBytes()
                    }
                    // Size taken from the file data
                    size = fileData?.size
                    partData.dispose()
                }
                is PartData.FormItem -> {
                    // Read form fields
                    when (partData.name) {
                        "fileName" -> fileName = partData.value
                        "size" -> size = partData.value.toIntOrNull()
                        "certificateType" -> certificateType = partData.value
                    }
                    partData.dispose()
                }
                else -> {
                    partData.dispose()
                }
            }
        }

        // Validate required fields
        require(fileData != null) { "Certificate file data cannot be null" }
        // A missing field makes require throw IllegalArgumentException, which returns paramsError
        // rather than serverError.
        require(certificateType != null) { "Certificate type cannot be null" }
        require(fileName != null) { "File name cannot be null" }



        Log.d(TAG, "handleUploadCertificate: type=$certificateType, fileName=$fileName, size=$size")

        // Build request object
        val request = ISyncDevicesToHAService.CertificateUploadRequest(
            fileData = fileData!!,
            certificateType = when (certificateType) {
                "ca" -> ISyncDevicesToHAService.CertificateType.CA
                "clientCa" -> ISyncDevicesToHAService.CertificateType.CLIENT_CA
                "clientKey" -> ISyncDevicesToHAService.CertificateType.CLIENT_KEY
                else -> throw IllegalArgumentException("Invalid certificate type: $certificateType")
            },
            fileName = fileName!!,
            size = size ?: fileData!!.size
        )

        // A missing service is a plain Exception, so the client gets serverError.
        val syncToHAService = ServiceManager.syncToHAService
            ?: throw Exception("SyncDevicesToHAService not available")

        val success = syncToHAService.handleUploadedCertificate(context,request)

        if (success) {
            Log.d(TAG, "Certificate uploaded successfully: $certificateType")
            call.respond(OpenApiResponseUtil.success())
        } else {
            // A false result from the service is thrown here and caught below, so a failed upload
            // answers serverError.
            throw Exception("Failed to process certificate")
        }
    } catch (e: IllegalArgumentException) {
        Log.e(TAG, "handleUploadCertificate validation error: ${e.message}")
        call.respond(OpenApiResponseUtil.paramsError())
    } catch (e: Exception) {
        Log.e(TAG, "handleUploadCertificate error: ${e.message}")
        call.respond(OpenApiResponseUtil.serverError())
    }
}

/**
 * Handle delete certificate request
 */
suspend fun handleDeleteCertificate(context: Context, call: RoutingCall) {
    try {
        // A missing parameter throws IllegalArgumentException and answers paramsError. The type
        // strings must match those accepted by the upload handler.
        val certificateType = call.parameters["certificateType"]
            ?: throw IllegalArgumentException("证书类型参数缺失")

        Log.d(TAG, "handleDeleteCertificate: type=$certificateType")

        // Validate certificate type
        val certType = when (certificateType) {
            "ca" -> ISyncDevicesToHAService.CertificateType.CA
            "clientCa" -> ISyncDevicesToHAService.CertificateType.CLIENT_CA
            "clientKey" -> ISyncDevicesToHAService.CertificateType.CLIENT_KEY
            else -> throw IllegalArgumentException("无效的证书类型: $certificateType")
        }

        val syncToHAService = ServiceManager.syncToHAService
            ?: throw Exception("SyncDevicesToHAService not available")

        // Delete the certificate through the service
        val success = syncToHAService.handleDeleteCertificate(context, certType)

        if (success) {
            Log.d(TAG, "Certificate deleted successfully: $certificateType")
            call.respond(OpenApiResponseUtil.success())
        } else {
            // Unlike upload, a false result from the service answers paramsError, not serverError.
            call.respond(OpenApiResponseUtil.paramsError())
        }
    } catch (e: IllegalArgumentException) {
        Log.e(TAG, "handleDeleteCertificate validation error: ${e.message}")
        call.respond(OpenApiResponseUtil.paramsError())
    } catch (e: Exception) {
        Log.e(TAG, "handleDeleteCertificate error: ${e.message}")
        call.respond(OpenApiResponseUtil.serverError())
    }
}
