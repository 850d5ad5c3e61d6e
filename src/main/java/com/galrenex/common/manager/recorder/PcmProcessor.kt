/*
 * Applies automatic gain to 16-bit little-endian PCM in place. It finds the peak and silences
 * buffers below the noise gate. It then smooths the gain toward bringing the peak to target and
 * clamps amplified samples to plus or minus limiter.
 */
package com.galrenex.common.manager.recorder

import kotlin.ranges.coerceIn

class PcmProcessor {

    var gain = 1.0f
        private set

    private val target = 28000f
    private val maxGain = 30f
    private val minGain = 1f
    private val noiseGate = 50
    private val limiter = 32000

    /**
     * @return 峰值
     */
    fun process(buffer: ByteArray, len: Int): Int {

        var max = 0

        // 1️⃣ 找峰值
        for (i in 0 until len step 2) {

            // len must be even and within buffer, because each step reads bytes i and i+1. The
            // high byte keeps its sign and the low byte is masked to unsigned.
            val sample =
                ((buffer[i + 1].toInt() shl 8) or (buffer[i].toInt() and 0xff))

            val abs = kotlin.math.abs(sample)
            if (abs > max) max = abs
        }

        // 2️⃣ 噪声门
        if (max < noiseGate) {
            buffer.fill(0, 0, len)
            return 0
        }

        // 3️⃣ 增益计算
        val desired = target / max
        // With gain 1 and a peak of 1000, desired is 28, so gain becomes 0.9 + 2.8 = 3.7, kept
        // within 1 to 30.
        gain = (gain * 0.9f + desired * 0.1f).coerceIn(minGain, maxGain)

        // 4️⃣ 应用增益
        for (i in 0 until len step 2) {

            val sample =
                ((buffer[i + 1].toInt() shl 8) or (buffer[i].toInt() and 0xff))

            var amplified = (sample * gain).toInt()

            if (amplified > limiter) amplified = limiter
            if (amplified < -limiter) amplified = -limiter

            buffer[i] = (amplified and 0xff).toByte()
            buffer[i + 1] = (amplified shr 8).toByte()
        }

        return max
    }
}
