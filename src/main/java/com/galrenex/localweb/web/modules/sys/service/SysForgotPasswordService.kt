package com.galrenex.localweb.web.modules.sys.service

import com.galrenex.localweb.web.modules.sys.notifier.forgotPasswordNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

enum class ForgotPasswordPhase(val state: String) {
    /**
     * IDLE goes to the page as "done", so a finished flow and no flow look the same there.
     */
    IDLE("done"),
    WAITING("waiting"),
    READY("ready"),
}

data class ForgotPasswordState(
    val phase: ForgotPasswordPhase = ForgotPasswordPhase.IDLE,
    val sessionId: String? = null,
    val codeVerified: Boolean = false,
)

/**
 * Forgot-password flow: started by one session for a number of seconds (WAITING), READY once the
 * panel shows a reset code, back to IDLE when done or when the time runs out. A new password may
 * be set without the old one only after the code shown on the panel was verified.
 */
object SysForgotPasswordService {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var timeoutJob: Job? = null

    @Volatile
    var currentState = ForgotPasswordState()
        private set

    @Volatile
    var resetCode: String? = null

    /**
     * A reset without the old password needs both the READY phase and a verified code.
     */
    fun isActive(): Boolean = currentState.phase == ForgotPasswordPhase.READY && currentState.codeVerified

    /** Returns an error code, or null once the flow runs; [onTimeout] runs when the time is up. */
    @Synchronized
    fun tryStartFlow(sessionId: String, durationSeconds: Int, onTimeout: () -> Unit): Int? {
        // Returns 10009 only when another session owns a running flow. If the owner restarts, it
        // gets a new timer and the code is cleared.
        if (currentState.phase != ForgotPasswordPhase.IDLE && currentState.sessionId != sessionId) return 10009
        timeoutJob?.cancel()
        resetCode = null
        currentState = ForgotPasswordState(ForgotPasswordPhase.WAITING, sessionId)
        timeoutJob = scope.launch {
            // For example, 60 s waits 60000 ms; the Long factor keeps large durations from
            // overflowing Int.
            delay(durationSeconds * 1000L)
            finishFlow()
            // finishFlow has just cancelled this job, but onTimeout is not a suspend call, so it
            // still runs, after the state is already IDLE.
            onTimeout()
        }
        return null
    }

    @Synchronized
    fun confirmReady() {
        if (currentState.phase == ForgotPasswordPhase.WAITING) {
            currentState = currentState.copy(phase = ForgotPasswordPhase.READY)
        }
    }

    @Synchronized
    fun verifyResetCode(code: String): Boolean {
        val expected = resetCode ?: return false
        if (expected != code) return false
        currentState = currentState.copy(codeVerified = true)
        return true
    }

    @Synchronized
    fun finishFlow() {
        timeoutJob?.cancel()
        timeoutJob = null
        resetCode = null
        currentState = ForgotPasswordState()
    }

    fun pushNotify() {
        // The phase is read now, so a later state change does not alter what gets pushed.
        val state = currentState.phase.state
        scope.launch { forgotPasswordNotify(state) }
    }
}
