/*
 * Holds one record of a failed install-package check: the package type, local and cloud versions,
 * hashes and sizes, a mutable failure count and the last failure time. equals and hashCode are
 * overridden to compare every field except timestamp, so records that differ only in time are
 * equal.
 */
package com.galrenex.common.ota

import java.util.Arrays

/**
 * 校验失败记录数据类
 * 用于记录安装包校验失败的信息
 */
data class PackageVerifyFailure(
    val packageType: String,           // 安装包类型
    val localVersion: String,          // 本地版本
    val cloudVersion: String?,         // 云端版本
    val localHash: String?,            // 本地哈希值
    val cloudHash: String?,            // 云端哈希值
    val localSize: Long,               // 本地文件大小
    val cloudSize: Long,               // 云端文件大小
    var failureCount: Int = 1,         // 失败次数
    var timestamp: Long = System.currentTimeMillis() // 最后失败时间戳
) {
    /**
     * Hashes and sizes are left out of the printed form; only type, versions, count and time
     * appear.
     */
    override fun toString(): String {
        return "PackageVerifyFailure(packageType='$packageType', localVersion='$localVersion', " +
               "cloudVersion='$cloudVersion', failureCount=$failureCount, timestamp=$timestamp)"
    }

    // 比较时不考虑时间戳
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PackageVerifyFailure
        // failureCount is part of equality, so raising it in place changes the record's hash and
        // breaks lookups in a set or map keyed by it.
        return packageType == other.packageType &&
               localVersion == other.localVersion &&
               cloudVersion == other.cloudVersion &&
               localHash == other.localHash &&
               cloudHash == other.cloudHash &&
               localSize == other.localSize &&
               cloudSize == other.cloudSize &&
               failureCount == other.failureCount
    }

    override fun hashCode(): Int {
        // Hashes the same eight fields that equals compares, so equal records always give equal
        // hashes.
        return Arrays.hashCode(arrayOf<Any?>(packageType, localVersion, cloudVersion, localHash, cloudHash,
               localSize, cloudSize, failureCount))
    }
}
