/*
 * The result of pushing one item: pushed, version conflict, or a retryable failure with its cause.
 */
package com.quavotia.parkingapp.data.sync

sealed class PushOutcome {
    object Pushed : PushOutcome()
    object Conflict : PushOutcome()
    data class RetryableFailure(val error: Throwable) : PushOutcome()
}
