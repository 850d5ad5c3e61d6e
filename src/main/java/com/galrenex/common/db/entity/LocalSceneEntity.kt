/*
 * Describes a local scene by its id, trigger type, ordered trigger sources, ordered actions,
 * optional payload and scene type. It offers two kinds of equality: a loose isEqual that delegates
 * to each element's own isEqual, and a strict equals with a matching hashCode over every
 * constructor field.
 */
package com.galrenex.common.db.entity

const val SETTING_VOLUME = 65535

data class LocalSceneEntity(
    val relatedId: String,

    val triggerType: String,

    val triggerSources: List<TriggerSource>,

    val actions: List<Action>,

    val payload: Map<String, Any?>? = null,

    val sceneType: SceneType = SceneType.UNKNOWN
) {
    // Compares id, trigger type, trigger sources and actions; payload and scene type are ignored.
    fun isEqual(other: LocalSceneEntity?): Boolean {
        if (other == null) return false
        if (this.relatedId != other.relatedId) return false
        if (this.triggerType != other.triggerType) return false

        // Checking sizes first keeps the index loop within the other list. The comparison is
        // positional, so sources [a, b] against [b, a] fail even though the same items appear.
        if (this.triggerSources.size != other.triggerSources.size) return false
        for (i in 0 until this.triggerSources.size) {
            if (!this.triggerSources[i].isEqual(other.triggerSources[i])) return false
        }

        if (this.actions.size != other.actions.size) return false
        for (i in 0 until this.actions.size) {
            if (!this.actions[i].isEqual(other.actions[i])) return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalSceneEntity) return false
        if (relatedId != other.relatedId) return false
        if (triggerType != other.triggerType) return false
        // List equality here relies on each element's equals, not the isEqual used above, and
        // payload and sceneType count too.
        if (triggerSources != other.triggerSources) return false
        if (actions != other.actions) return false
        if (payload != other.payload) return false
        if (sceneType != other.sceneType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = relatedId.hashCode()
        result = 31 * result + triggerType.hashCode()
        result = 31 * result + triggerSources.hashCode()
        result = 31 * result + actions.hashCode()
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + sceneType.hashCode()
        return result
    }

    companion object {
        const val BROAD_CAST_TAG = "com.galrenex.localscene"

        const val TIMER_TAG = "_timer_"
    }
}
