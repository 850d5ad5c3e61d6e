package com.galrenex.localweb.web.modules.sys.apis.zendesk.attachments

import com.galrenex.common.http.base.BaseResponse

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 */
data class AttachmentUpload(val token: String = "")

class AttachmentUploadsResponse(val upload: AttachmentUpload = AttachmentUpload()) : BaseResponse()
