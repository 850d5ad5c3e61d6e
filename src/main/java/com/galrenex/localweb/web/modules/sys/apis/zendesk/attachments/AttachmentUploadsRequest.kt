package com.galrenex.localweb.web.modules.sys.apis.zendesk.attachments

import android.content.Context
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.localweb.web.modules.sys.apis.zendesk.BaseZendeskRequest
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.lang.reflect.Type

/** Uploads one file to Zendesk; the returned upload token is attached to a ticket comment. */
class AttachmentUploadsRequest(
    context: Context,
    val file: File
) : BaseZendeskRequest<AttachmentUploadsResponse>(context) {

    override fun getUrl(): String = "https://helpdesk.example/api/v2/uploads?filename=${file.name}"

    override fun getMethod(): HttpMethod = HttpMethod.POST

    override fun getContentType(): String = "application/binary"

    /**
     * The file is streamed as the body, with the same media type that the header declares.
     */
    override fun getRequestBody(): RequestBody = file.asRequestBody(getContentType().toMediaType())

    override fun getResponseType(): Type = AttachmentUploadsResponse::class.java

    /**
     * The reply is the bare Zendesk JSON, so it is read whole into the response object.
     */
    override fun parseResponseWithOutData(jsonString: String): AttachmentUploadsResponse =
        Gson().fromJson(jsonString, AttachmentUploadsResponse::class.java)
}
