/*
 * Sends a feedback request through the repository on the IO dispatcher, and publishes the returned
 * string to observers only when the result is a success; any other result is dropped.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.data.core.repository.AuthRepository
import com.model.bean.FeedbackRequest
import com.model.bean.result.NetworkResult
import com.app.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val feedbackRepository: AuthRepository
) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()


    fun getFeedback(request: FeedbackRequest): Job = launchInScope  {
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(request)
        }
        // Non-success results leave feedbackResult unchanged, so observers see nothing.
        if (result is NetworkResult.Success<String>) {
            feedbackResult.value = result.data
        }
    }
}
