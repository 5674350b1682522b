package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.bean.MainUpdateRequest
import com.app.bean.MainUpdateResponse
import com.app.bean.result.ApiResult
import com.app.repository.AuthRepository
import com.app.utils.ToastUtils
import com.app.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainUpdateViewModel(
    private val mainRepository: AuthRepository
) : BaseViewModel() {

    val mainUpdateResult = MutableLiveData<MainUpdateResponse>()


    fun getMainUpdate(body: MainUpdateRequest): Job = launchInScope  {
        // Only the fetch runs on IO; the LiveData is assigned back in the launching context.
        val result = withContext(Dispatchers.IO) {
        mainRepository.fetchMainUpdate(body)
    }
        // Any non-success result, failures included, shows the already-latest toast and leaves
        // mainUpdateResult unchanged.
        if (result is ApiResult.Success<MainUpdateResponse>) {
            mainUpdateResult.value = result.data
        } else {
            ToastUtils.show("您已是最新版本")
        }
    }
}
