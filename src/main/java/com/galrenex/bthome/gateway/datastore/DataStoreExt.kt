/*
 * Gives every Context one shared Preferences DataStore named bthome_device_store through the
 * preferencesDataStore delegate.
 */
package com.galrenex.bthome.gateway.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.bthomeDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "bthome_device_store"
)
