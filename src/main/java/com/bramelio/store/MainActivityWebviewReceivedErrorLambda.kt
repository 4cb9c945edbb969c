package com.bramelio.store

import kotlin.jvm.internal.Lambda

internal object MainActivityWebviewReceivedErrorLambda : (String) -> Unit, Lambda<Unit>(1) {
    override fun invoke(result: String) {
        // Do nothing
    }
}
