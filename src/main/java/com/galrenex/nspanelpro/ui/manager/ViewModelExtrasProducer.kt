/*
 * Supplies CreationExtras lazily. It returns the given producer's non-null result, or else the
 * activity's default extras, which are also used when no producer is given.
 */
package com.galrenex.nspanelpro.ui.manager

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 提供 CreationExtras，未提供时使用 Activity 默认值
 */
class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
