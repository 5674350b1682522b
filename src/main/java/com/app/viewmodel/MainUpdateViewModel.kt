/*
 * Queries the update status through the repository on the IO dispatcher. A successful result is
 * posted to mainUpdateResult for observers, and anything else shows a fixed toast instead.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.common.util.ToastUtils
import app.data.core.repository.AuthRepository
import com.model.bean.UpdateStatusBody
import com.model.bean.UpdateStatusResult
import com.model.bean.result.NetworkResult
import com.app.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainUpdateViewModel(
    private val mainRepository: AuthRepository
) : BaseViewModel() {

    val mainUpdateResult = MutableLiveData<UpdateStatusResult>()


    fun getMainUpdate(body: UpdateStatusBody): Job = launchInScope  {
        val result = withContext(Dispatchers.IO) {
        mainRepository.getUpdateStatus(body)
    }
        if (result is NetworkResult.Success<UpdateStatusResult>) {
            mainUpdateResult.value = result.data
        } else {
            // Every non-success result, whatever its cause, ends up here and shows the same toast,
            // while observers of mainUpdateResult receive no value.
            ToastUtils.show("您已是最新版本")
        }
    }
}
