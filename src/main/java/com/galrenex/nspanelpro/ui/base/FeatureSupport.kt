/*
 * Lets code ask any screen that implements it, such as BaseActivity, which features it supports.
 */
package com.galrenex.nspanelpro.ui.base

interface FeatureSupport {
    val featureConfig: FeatureConfig
}
