/*
 * Shows one page from WebHelper: the title extra goes in the bar, the url extra into the WebView,
 * and the back icon finishes the screen.
 */
package common.web.core.page

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.TitleBarHelper
import com.calrolix.ulpkdb.base.BaseActivity2
import com.mh.wifi.stdwf.R

/** The web page screen of WebHelper: the "title" extra on top, the page of "url" below. */
class WebPageActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setDarkStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps followed links loading in this WebView rather than in
        // another app.
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
