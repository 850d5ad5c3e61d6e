package com.galrenex.localweb.web.modules.sys.service

import com.galrenex.localweb.user.AuthManager
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.utils.JWTUtils
import com.galrenex.localweb.web.modules.sys.protocol.LoginRequest

/**
 * Local web login: "password" is the page's encrypted password, "at" a token issued by sys.login.
 */
class SysAuthService {

    data class LoginResult(val success: Boolean, val errorCode: Int = 0)

    fun login(request: LoginRequest): LoginResult {
        /**
         * With no stored password, every login fails with 10001 whatever the credential type.
         */
        val token = UserStoreManager.getToken() ?: return LoginResult(false, 10001)
        /**
         * The other errors are 10004 for a wrong password, 10005 for a rejected token and 10002
         * for an unknown credential type.
         */
        return when (request.credentialType) {
            "password" ->
                if (AuthManager.verifyPassword(request.credentialText, token)) LoginResult(true)
                else LoginResult(false, 10004)
            "at" ->
                if (JWTUtils.verifyToken(request.credentialText, "JWT_SECRET_PLACEHOLDER")) LoginResult(true)
                else LoginResult(false, 10005)
            else -> LoginResult(false, 10002)
        }
    }

    fun setInitialPassword(password: String) {
        // The page sends the password encrypted; savePassword then salts and hashes the plain
        // text.
        UserStoreManager.savePassword(AuthManager.decryptPassword(password))
    }
}
