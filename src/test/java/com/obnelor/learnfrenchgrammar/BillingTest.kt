/*
 * Robolectric tests of the billing path. A loopback HttpServer answers /billing/purchase with the
 * JSON in answer and logs each query string into calls. FeedbackApiClient.baseUrl is pointed at it
 * before the app starts and restored afterwards. life() wraps the lifecycle's listener, so error
 * steps and account holds are also logged into calls while the app still reacts to them. The tests
 * then drive the shop dialog, onPurchasesUpdated with RSA-signed purchases, and updateIsAccHold.
 */
package com.obnelor.learnfrenchgrammar

import android.app.Activity
import android.view.View
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient
import com.renvevan.uiapp.R
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.BillingClientLifecycle
import com.renvevan.uiapp.utils.billing.listener.BillingClientListener
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * The global base URL is saved so that tearDown can put it back for later tests.
     */
    private val url = FeedbackApiClient.baseUrl
    /**
     * Server query strings and listener step names share one list, so an assertion checks the
     * order across both.
     */
    private val calls = mutableListOf<String>()
    private var answer = ""
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private lateinit var a: Activity

    @Before
    fun setUp() {
        TestApp.reset()
        // The handler logs the query and replies 200 with the exact byte length. Closing the body
        // completes the exchange.
        server.createContext("/billing/purchase") {
            calls += it.requestURI.query
            val b = answer.toByteArray()
            it.sendResponseHeaders(200, b.size.toLong()); it.responseBody.use { o -> o.write(b) }
        }
        server.start()
        FeedbackApiClient.baseUrl = "http://" + server.address.address.hostAddress + ":" + server.address.port + "/"
        a = TestApp.start()
    }

    @After
    fun tearDown() { server.stop(0); FeedbackApiClient.baseUrl = url }

    /**
     * The empty list is passed as getInstance's second argument. listener!! throws if the
     * lifecycle has no listener yet.
     */
    private fun life() = BillingClientLifecycle.getInstance(a, listOf()).also { l ->
        val o = l.listener!!
        // Delegation by o forwards every other callback unchanged. Both overrides record an entry
        // first and then forward, so the app's own handling still runs.
        l.listener = object : BillingClientListener by o {
            override fun onPurchaseError(code: Int, step: String, msg: String) { calls += step; o.onPurchaseError(code, step, msg) }
            override fun onPurchaseAccHold() { calls += "hold"; o.onPurchaseAccHold() }
        }
    }

    /**
     * The signature is SHA1withRSA over the string's UTF-8 bytes, Base64 encoded to match
     * Purchase's signature format.
     */
    private fun sign(k: PrivateKey, s: String) =
        Base64.getEncoder().encodeToString(Signature.getInstance("SHA1withRSA").run { initSign(k); update(s.toByteArray()); sign() })

    /** Premium on the main screen opens the shop; a package tap starts the flow, the absent store refuses it. */
    @Test
    fun shopStartsFlowStoreUnavailable() {
        val l = life()
        a.findViewById<View>(R.id.btnPremium).performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        d.findViewById<View>(R.id.btnPackage1).performClick()
        // Running the main looper lets the dialog dismiss and the flow launch happen.
        TestApp.idle()
        assertFalse(d.isShowing)
        assertEquals("008_sub_01month", l.productId)
        // Only the launchBillingFlow error step is recorded, and the server is never queried.
        assertEquals(listOf("launchBillingFlow"), calls)
        assertFalse(isActivatePurchase())
    }

    /** A purchase signed with the test's key is checked with the server and stored; a bad signature is refused. */
    @Test
    fun signedPurchaseCompletesBadSignatureRefused() {
        // A fresh 2048-bit key pair is generated per run. The public key's X.509 encoding, Base64
        // encoded, becomes the verification key.
        val kp = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val l = life()
        l.keyBillingBase64 = Base64.getEncoder().encodeToString(kp.public.encoded)
        // The expiry is one day ahead (86,400,000 ms).
        val exp = System.currentTimeMillis() + 86400000
        answer = """{"paymentState":1,"expiryTimeMillis":$exp,"autoRenewing":true}"""
        val json = """{"packageName":"${a.packageName}","productId":"008_sub_01month","purchaseToken":"tok","purchaseState":1}"""
        val ok = BillingResult.newBuilder().setResponseCode(0).build()
        // The signature covers "$json " with a trailing space, so it cannot match the JSON.
        // Verification fails, nothing is stored and the server is not called.
        l.onPurchasesUpdated(ok, mutableListOf(Purchase(json, sign(kp.private, "$json "))))
        TestApp.idle()
        assertEquals(listOf("handlePurchases: verifyValidSignature"), calls)
        assertEquals(0L, SharePreferencesManager.instance.getValue("expiryTimeMillis", 0L))
        calls.clear()
        l.onPurchasesUpdated(ok, mutableListOf(Purchase(json, sign(kp.private, json))))
        // The server answer arrives on an io thread and is handled on the main thread, so the test
        // polls until premium becomes active.
        TestApp.waitFor { isActivatePurchase() }
        assertEquals(exp, SharePreferencesManager.instance.getValue("expiryTimeMillis", 0L))
        // single() also asserts that exactly one server call was made.
        assertTrue(calls.single().contains("product_id=008_sub_01month") && calls.single().contains("purchase_token=tok"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewBanner).visibility)
    }

    /** Only expired + unpaid + auto-renewing is an account hold, and it shows the hold notice. */
    @Test
    fun accountHoldRule() {
        val l = life()
        val later = System.currentTimeMillis() + 86400000
        // Each response misses exactly one hold condition: paid, not auto-renewing, and not yet
        // expired. An expiry of 1 ms after the epoch is long past.
        listOf(PurchaseRespone(1, 1, true), PurchaseRespone(0, 1, false), PurchaseRespone(0, later, true))
            .forEach { l.updateIsAccHold(it) }
        TestApp.idle()
        assertFalse(l.isAccHold)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // This response is unpaid, expired and auto-renewing, so it meets all three conditions.
        l.updateIsAccHold(PurchaseRespone(0, 1, true))
        TestApp.idle()
        assertTrue(l.isAccHold)
        assertEquals(listOf("hold"), calls)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
