package common.web.core.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.network.ApiClient

/**
 * Opens a web page in WebPageActivity with its title. url is a full URL, or the name of a policy
 * page ("user_agreement", "privacy_agreement") that the app's server serves. type says where the
 * page is opened from (1: the consent dialog); the page looks the same.
 */
object WebHelper {
    @JvmStatic
    fun open(context: Context, url: String, title: String, type: Int = 0) {
        val address = if (url.startsWith("http")) url
        else ApiClient(1).baseUrl + "policy/" + url
        val intent = Intent(context, WebPageActivity::class.java)
            .putExtra("url", address)
            .putExtra("title", title)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
