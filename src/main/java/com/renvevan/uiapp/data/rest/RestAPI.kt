package com.renvevan.uiapp.data.rest

import com.renvevan.nsfeedback.data.rest.FeedbackApiClient
import com.renvevan.uiapp.data.model.DataRespone
import com.renvevan.uiapp.ui.base.AppLayer
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * Calls to the support server about the app itself.
 */
class RestAPI {

    interface ApiService {
        @GET("app/version")
        fun getVersionApp(
            @Query("package_name") packageName: String,
            @Query("version_code") versionCode: Int
        ): Observable<DataRespone>
    }

    // Built from the support server setting when this RestAPI is made
    private val service: ApiService = FeedbackApiClient.retrofit().create(ApiService::class.java)

    /**
     * The server's current version of this app (api_version).
     */
    fun getVersionAppEnglish(versionCode: Int): Observable<DataRespone> {
        return service.getVersionApp(AppLayer.getInstance().PACKET_NAME, versionCode)
    }

    companion object {
        // A new client each time, so a changed server URL is used
        fun getRestAPI(): RestAPI = RestAPI()
    }
}
