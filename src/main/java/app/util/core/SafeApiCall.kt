package app.util.core

import com.model.bean.result.NetworkResult

/** Runs a request and turns anything it throws into NetworkResult.Error. */
suspend fun <T> safeApiCall(call: suspend () -> NetworkResult<T>): NetworkResult<T> =
    try {
        call()
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }
