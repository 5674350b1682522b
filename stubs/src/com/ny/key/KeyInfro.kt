// Stand-in for the key service that hands out the pet data API's key: it hands the key of the
// setting pet_api_key (res/values/settings.xml), which the stub server of stubs/server accepts.
package com.ny.key

import com.core.base.App
import com.mh.wifi.stdwf.R

interface AccountCallBack {
    fun jishuInfro(account: String?)
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(appSource: String, debug: Boolean, channel: String, callBack: AccountCallBack) {
        callBack.jishuInfro(App.getContext().getString(R.string.pet_api_key))
    }
}
