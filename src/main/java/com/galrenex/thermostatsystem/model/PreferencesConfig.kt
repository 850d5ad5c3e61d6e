/*
 * Wraps preference items; data-class equality compares the lists element by element.
 */
package com.galrenex.thermostatsystem.model

data class PreferencesConfig(val items: List<PreferenceItem>)
