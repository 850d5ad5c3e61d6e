package com.galrenex.common.utils

object CustomDomainUtils {

    /**
     * Lowercase only, so "MyPanel" fails until passed through normalizeHostnameLabel. The optional
     * group lets a one-character label pass.
     */
    private val HOSTNAME_LABEL = Regex("^[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?$")

    /**
     * Trims, lowercases and drops a trailing ".local", e.g. " MyPanel.local " gives "mypanel"
     */
    fun normalizeHostnameLabel(domain: String): String =
        domain.trim().lowercase().removeSuffix(".").removeSuffix(".local")

    /**
     * One DNS label (RFC 1123): 1 to 63 letters, digits or hyphens, not starting or ending with a
     * hyphen
     */
    fun isValidHostnameLabel(label: String?): Boolean = label != null && HOSTNAME_LABEL.matches(label)
}
