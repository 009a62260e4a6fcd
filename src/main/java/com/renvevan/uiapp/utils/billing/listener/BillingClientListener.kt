/*
 * Declares the callbacks the billing wrapper raises: the setup outcome with a code and message,
 * raw purchase updates, a completed purchase per product, errors tagged by step, account hold, and
 * the fetched product details.
 */
package com.renvevan.uiapp.utils.billing.listener

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone

/**
 * What BillingClientLifecycle reports back to BillingManager.
 */
interface BillingClientListener {
    fun onPurchaseSetupFinished(code: Int, msg: String)
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
    fun onPurchaseCompleted(purchaseRespone: PurchaseRespone?, productId: String)
    fun onPurchaseError(code: Int, step: String, msg: String)
    fun onPurchaseAccHold()
    fun onSkuDetailsList(skuDetailsList: MutableList<SkuDetails>)
}
