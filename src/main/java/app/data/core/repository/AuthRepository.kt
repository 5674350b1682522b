/*
 * Wraps four remote calls as suspend functions that return NetworkResult: requesting an SMS code,
 * logging in, updating a status and sending feedback. Each wrapper hands its request function to
 * safeApiCall. The request function builds a new service from ApiClient(1), calls the endpoint,
 * and maps a response code of 200 to Success. Any other code becomes an Error holding an
 * IOException built from the server message. The class has no fields, so no state is shared
 * between calls.
 */
package app.data.core.repository

import com.model.bean.UpdateStatusResult
import com.model.bean.UpdateStatusBody
import com.model.bean.LoginResponse
import com.model.bean.FeedbackRequest
import com.model.bean.result.NetworkResult
import app.network.ApiClient
import app.util.core.safeApiCall

import java.io.IOException

class AuthRepository {
    suspend fun requestSMS(headers: Map<String,Any>,phone: String,from: String): NetworkResult<Any> {
        val apiService = ApiClient(1).create()
        val response= apiService.sendSms(headers,phone,from)
        return if (response.code==200){
            // Only the 200 code is checked and the payload is dropped; Success carries an empty
            // string, so callers learn only that the code was sent.
            NetworkResult.Success("")
        }else{
            NetworkResult.Error(IOException(response.message.toString()))
        }
    }

    suspend fun getSMS(headers: Map<String,Any>,phone: String,from: String): NetworkResult<Any> {
        return safeApiCall { requestSMS(headers,phone, from) }
    }

    suspend fun requestLogin(headers: Map<String,Any>,phone: String,code: String): NetworkResult<LoginResponse> {
        val apiService = ApiClient(1).create()
        // Unlike sendSms, login takes the phone and code before the headers.
        val response= apiService.login(phone,code,headers)
        return if (response.code==200){
            NetworkResult.Success(response.data)
        }else{
            NetworkResult.Error(IOException(response.message.toString()))
        }
    }

    suspend fun login(map: Map<String,Any>,phone: String,code: String): NetworkResult<LoginResponse> {
        return safeApiCall { requestLogin(map,phone, code) }
    }

    suspend fun requestUpdateStatus(body: UpdateStatusBody): NetworkResult<UpdateStatusResult> {
        val apiService = ApiClient(1).create()
        val response= apiService.updateStatus(body)
        return if (response.code==200){
            NetworkResult.Success(response.data)
        }else{
            // The server message follows a fixed prefix, so a message of "x" gives the error text
            // "Failed to x".
            NetworkResult.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun getUpdateStatus(body: UpdateStatusBody): NetworkResult<UpdateStatusResult> {
        return safeApiCall { requestUpdateStatus(body) }
    }

    suspend fun requestFeedback(request: FeedbackRequest): NetworkResult<String> {
        val apiService = ApiClient(1).create()
        val response= apiService.feedback(request)
        return if (response.code==200){
            NetworkResult.Success(response.data)
        }else{
            NetworkResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    suspend fun feedback(request: FeedbackRequest): NetworkResult<String> {
        return safeApiCall { requestFeedback(request)
        }
    }
}
