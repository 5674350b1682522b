package app.network

import app.common.util.PetAdapter
import com.core.base.App
import com.mh.wifi.stdwf.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * type 1 is the app's server, 3 the pet data server. Each base URL is the setting
 * server_url_<type> in res/values/settings.xml, or the system property of that name.
 */
class ApiClient(private val type: Int) {
    /** The server's base URL: the system property server_url_<type>, else the setting. */
    val baseUrl: String
        get() = System.getProperty("server_url_$type") ?: App.getContext().getString(
            if (type == 3) R.string.server_url_3 else R.string.server_url_1
        )

    fun create(): ApiService {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = PetAdapter.getString("login_token") ?: ""
            chain.proceed(chain.request().newBuilder().header("token", token).build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
