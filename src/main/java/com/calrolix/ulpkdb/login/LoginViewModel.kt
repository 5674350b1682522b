/*
 * Runs each auth call on the IO dispatcher inside launchInScope and returns its Job, then handles
 * the NetworkResult back in the launching context. Both calls send failures to tokenResult, so its
 * observer cannot tell an SMS error from a login error.
 */
package com.calrolix.ulpkdb.login

import androidx.lifecycle.MutableLiveData
import app.data.core.repository.AuthRepository
import com.app.viewmodel.base.BaseViewModel
import com.model.bean.LoginResponse
import com.model.bean.result.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * SMS and login for LoginActivity. Successes go to smsResult and loginResult; every failure's
 * message goes to tokenResult, which the screen shows (or answers with a new token).
 */
class LoginViewModel(
    private val authRepository: AuthRepository
) : BaseViewModel() {

    val smsResult = MutableLiveData<Any>()
    val loginResult = MutableLiveData<LoginResponse>()
    val tokenResult = MutableLiveData<String>()

    fun sendSms(headers: Map<String, Any>, phone: String, from: String): Job = launchInScope {
        val result = withContext(Dispatchers.IO) {
            authRepository.getSMS(headers, phone, from)
        }
        // Setting value rather than posting it expects launchInScope to resume on the main thread.
        // An exception with no message puts null into tokenResult.
        when (result) {
            is NetworkResult.Success -> smsResult.value = result.data
            is NetworkResult.Error -> tokenResult.value = result.exception.message
        }
    }

    fun login(headers: Map<String, Any>, phone: String, code: String): Job = launchInScope {
        val result = withContext(Dispatchers.IO) {
            authRepository.login(headers, phone, code)
        }
        when (result) {
            is NetworkResult.Success -> loginResult.value = result.data
            is NetworkResult.Error -> tokenResult.value = result.exception.message
        }
    }
}
