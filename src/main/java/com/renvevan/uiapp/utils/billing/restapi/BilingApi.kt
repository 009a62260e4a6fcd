package com.renvevan.uiapp.utils.billing.restapi

import com.renvevan.nsfeedback.data.rest.FeedbackApiClient

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Asks the support server about a subscription as soon as it is made; the answer goes to
 * the listener on the main thread. Errors are ignored.
 */
class BilingApi(
    productId: String,
    packageName: String,
    purchaseToken: String,
    listener: ListenInfoPurchase
) {
    interface ApiService {
        @GET("billing/purchase")
        fun getPurchase(
            @Query("product_id") productId: String,
            @Query("package_name") packageName: String,
            @Query("purchase_token") purchaseToken: String
        ): Observable<PurchaseRespone>
    }

    interface ListenInfoPurchase {
        fun onResponsePurchase(purchaseRespone: PurchaseRespone)
    }

    init {
        FeedbackApiClient.retrofit()
            .create(ApiService::class.java)
            .getPurchase(productId, packageName, purchaseToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ purchaseRespone: PurchaseRespone ->
                listener.onResponsePurchase(purchaseRespone)
            }, { throwable: Throwable? -> })
    }
}
