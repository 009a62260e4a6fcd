/*
 * Callback that receives the product id once a payment is reported.
 */
package com.renvevan.uiapp.utils.billing.listener

interface OnPaymentListener {
    fun onResponse(productId: String)
}
