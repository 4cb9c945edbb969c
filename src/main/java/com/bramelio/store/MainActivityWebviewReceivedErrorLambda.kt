/*
 * Callback that receives a result string and ignores it entirely.
 */
package com.bramelio.store

internal object MainActivityWebviewReceivedErrorLambda : (String) -> Unit {
    override fun invoke(result: String) {
        // Do nothing
    }
}
