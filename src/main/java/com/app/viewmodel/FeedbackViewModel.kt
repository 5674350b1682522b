package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.bean.FeedbackRequest
import com.app.bean.result.ApiResult
import com.app.repository.LabelRepository
import com.app.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val feedbackRepository: LabelRepository
) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()


    fun getFeedback(beanQl: FeedbackRequest): Job = launchInScope  {
        // Only the post runs on IO.
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.postFeedback(beanQl)
        }
        // Failures are ignored: feedbackResult emits only on success, so observers see nothing on
        // error.
        if (result is ApiResult.Success<String>) {
            feedbackResult.value = result.data
        }
    }
}
