package com.galrenex.common.http

/**
 * Unified API result wrapper.
 *
 * Provides chainable functional operations:
 * ```kotlin
 * apiService.execute(request)
 *     .map { it.data }
 *     .onSuccess { data -> updateState(Success(data)) }
 *     .onError { error -> updateState(Error(error)) }
 * ```
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: HttpException) : ApiResult<Nothing>()

    val isSuccess: Boolean get() = this is Success<*>
    val isError: Boolean get() = this is Error

    /**
     * Returns null on Error, so a Success holding null cannot be told apart from a failure this
     * way.
     */
    fun getOrNull(): T? = when (this) {
        is Success -> data
        is Error -> null
    }

    fun exceptionOrNull(): HttpException? = when (this) {
        is Success -> null
        is Error -> exception
    }

    /**
     * Transform the success value while preserving error state.
     */
    fun <R> map(transform: (T) -> R): ApiResult<R> = when (this) {
        is Success -> Success(transform(data))
        is Error -> Error(exception)
    }

    /**
     * Execute [action] when this result is a [Success].
     * Returns `this` for chained error handling.
     */
    fun onSuccess(action: (T) -> Unit): ApiResult<T> {
        // Exceptions thrown by action propagate out of the chain; the result is returned unchanged
        // only when action completes.
        if (this is Success) action(data)
        return this
    }

    /**
     * Execute [action] when this result is an [Error].
     * Returns `this` for chained operations.
     */
    fun onError(action: (HttpException) -> Unit): ApiResult<T> {
        if (this is Error) action(exception)
        return this
    }

    /**
     * Execute [action] regardless of success or error.
     */
    fun onComplete(action: () -> Unit): ApiResult<T> {
        // Runs for both branches, before or after onSuccess and onError depending on where it sits
        // in the chain.
        action()
        return this
    }

    /**
     * Factories return the base type, so callers get ApiResult<T> rather than a concrete subtype
     * and can chain without casts.
     */
    companion object {
        fun <T> success(data: T): ApiResult<T> = Success(data)
        fun <T> error(exception: HttpException): ApiResult<T> = Error(exception)

        /**
         * Creates a [ApiResult] based on [predicate].
         *
         * @param predicate Condition determining success or failure.
         * @param data Returned on success.
         * @param errorMessage Message on failure.
         */
        fun <T> of(
            predicate: Boolean,
            data: T,
            errorMessage: String
        ): ApiResult<T> {
            // A false predicate always yields BUSINESS_ERROR (4000), so the message is the only
            // thing that tells one failing check from another.
            return if (predicate) {
                success(data)
            } else {
                error(
                    HttpException(
                        errorCode = HttpErrorCode.BUSINESS_ERROR,
                        message = errorMessage
                    )
                )
            }
        }
    }
}
