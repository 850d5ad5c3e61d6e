/*
 * Saves one multipart file part into rootDir and reports it through uploadedFile; other parts are
 * only disposed.
 */
package com.galrenex.openserver

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.internal.Ref

internal suspend fun savePart(data: PartData, rootDir: File, uploadedFile: Ref.ObjectRef<File?>) {
    if (data is PartData.FileItem) {
        // With no client filename, the name becomes unknown_ plus current epoch milliseconds.
        val originalFileName =
            data.originalFileName ?: ("unknown_" + System.currentTimeMillis())
        // Keep only the last path segment so the upload stays inside rootDir
        val file = File(rootDir, File(originalFileName).name)
        // FileOutputStream replaces any existing file with the same name.
        FileOutputStream(file).use { output ->
            data.streamProvider().use { input -> input.copyTo(output) }
        }
        uploadedFile.element = file
        data.dispose()
    } else {
        data.dispose()
    }
}
