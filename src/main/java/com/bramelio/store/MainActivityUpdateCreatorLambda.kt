/*
 * Callback that accepts a result string and has no effect.
 */
package com.bramelio.store

internal object MainActivityUpdateCreatorLambda : (String) -> Unit {
    override fun invoke(result: String) {
        // Do nothing
    }
}
