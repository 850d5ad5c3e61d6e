package com.galrenex.matterhub.controllerInfo

/**
 * Certificates and keys are kept as strings; the key pair is Base64 of the encoded key bytes.
 */
data class ControllerInfo(
    val nodeid: String,
    val rcac: String,  //根CA证书
    val noc: String,  //设备证书
    val publicKey_base64: String,  // 公钥，Base64 编码
    val privateKey_base64: String,  // 私钥，Base64 编码
    val adminSubject: String,  //管理员主题
    val fabricId: String,   //织物ID
    val failsafeTimerSeconds: Int,
    val caseFailsafeTimerSeconds: Int
)
