/*
 * Declares Retrofit suspend calls. Most send their arguments as query parameters even on POST,
 * while update, feedback, bill create, bill update and upload send a Gson-serialised body.
 */
package app.network

import com.calrolix.ulpkdb.data.bill.BillEntry
import com.calrolix.ulpkdb.data.bill.BillUploadBean
import com.calrolix.ulpkdb.data.bill.StatisticsResponse
import com.common.network.ApiResponse
import com.model.bean.FeedbackRequest
import com.model.bean.LoginResponse
import com.model.bean.UpdateStatusBody
import com.model.bean.UpdateStatusResult
import com.mqobhqtpkh.qqxujhhe.ResultPet
import com.petinfo.model.PetPage
import com.petinfo.model.PetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The app server's calls (ApiClient type 1) and the pet data server's (type 3). */
interface ApiService {
    @POST("app/sms")
    suspend fun sendSms(@QueryMap headers: Map<String, @JvmSuppressWildcards Any>, @Query("phone") phone: String, @Query("from") from: String): ApiResponse<Any>

    /**
     * As suspend functions, these throw HttpException on a non-2xx status and IOException on a
     * network failure; safeApiCall turns such exceptions into NetworkResult.Error.
     */
    @POST("app/login")
    suspend fun login(@Query("phone") phone: String, @Query("code") code: String, @QueryMap headers: Map<String, @JvmSuppressWildcards Any>): ApiResponse<LoginResponse>

    @POST("app/token")
    suspend fun getToken(@QueryMap map: Map<String, @JvmSuppressWildcards Any>, @Query("deviceId") deviceId: String): ApiResponse<LoginResponse>

    @POST("app/update")
    suspend fun updateStatus(@Body body: UpdateStatusBody): ApiResponse<UpdateStatusResult>

    @POST("app/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): ApiResponse<String>

    @POST("bill/statistics")
    suspend fun getStatistics(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ApiResponse<StatisticsResponse>

    @POST("bill/chart")
    suspend fun chartData(@QueryMap data: Map<String, @JvmSuppressWildcards Any>): ApiResponse<List<BillEntry>>

    @POST("bill/create")
    suspend fun createBill(@Body bean: BillEntry): ApiResponse<Any>

    @POST("bill/update")
    suspend fun updateBill(@Body bean: BillEntry): ApiResponse<Any>

    /**
     * Both deletes send their key as a query value: a bill's id, or a day as a Long.
     */
    @POST("bill/delete")
    suspend fun deleteBill(@Query("id") id: Long): ApiResponse<Unit>

    @POST("bill/deleteDay")
    suspend fun deleteDayBill(@Query("date") date: Long): ApiResponse<Unit>

    @POST("bill/upload")
    suspend fun uploadBills(@Body bean: BillUploadBean): ApiResponse<Any>

    /**
     * The pet server's calls return PetResponse rather than ApiResponse and are plain GETs keyed
     * by appkey; page and pagesize select one page of the list.
     */
    @GET("pet/list")
    suspend fun queryPetList(@Query("appkey") key: String, @Query("type") type: Int, @Query("page") page: Int, @Query("pagesize") pageSize: Int): PetResponse<PetPage>

    @GET("pet/detail")
    suspend fun getPetDetail(@Query("appkey") key: String, @Query("name") name: String): PetResponse<ResultPet>
}
