/*
 * Lists the reasons an OTA install can be rejected or can fail.
 */
package com.galrenex.common.model

enum class OtaInstallExceptionCode {
    Duplicate,
    Failed,
    NothingToInstall,
    DownloadNotCompleted,
}
