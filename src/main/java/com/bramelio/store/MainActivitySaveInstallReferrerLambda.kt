/*
 * Callback that takes one result string and discards it.
 */
package com.bramelio.store

internal object MainActivitySaveInstallReferrerLambda : (String) -> Unit {
    override fun invoke(result: String) {
        // Do nothing
    }
}
