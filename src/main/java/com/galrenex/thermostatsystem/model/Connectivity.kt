/*
 * Represents online or offline status as two lowercase enum constants.
 */
package com.galrenex.thermostatsystem.model

enum class Connectivity { online, offline }
