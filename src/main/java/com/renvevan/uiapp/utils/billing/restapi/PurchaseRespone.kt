package com.renvevan.uiapp.utils.billing.restapi

/**
 * The support server's answer about a subscription (paymentState 1 = paid).
 */
class PurchaseRespone(
    var paymentState: Int = 0,
    var expiryTimeMillis: Long = 0L,
    var autoRenewing: Boolean = false
)
