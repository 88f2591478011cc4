/*
 * Drives the billing object that the game activity registers through its real lifecycle under
 * Robolectric, with a mock BillingClient swapped in by reflection so that each test can script the
 * store's answers. Small builders make response results, purchases and product details from JSON.
 * The activity test's engine() reads back, in order, what reached the native layer.
 */
package com.lanmerix.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;
import static com.lanmerix.ew5.android.ew5ActivityTest.engine;

import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanmerix.ew5.android.ew5Activity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Runs through the BillingClientLifecycle that ew5Activity registers. There is no Play Store here,
 * so a test that needs the store's answers puts a mock BillingClient in place of the built one.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    private ActivityController<ew5Activity> controller;
    private BillingClientLifecycle billing;
    private BillingClient client;

    @Before
    public void startGame() throws Exception {
        // setup() runs the activity up to resume, so billing has already received ON_CREATE and
        // tried to connect with its real client before the mock is put in.
        controller = Robolectric.buildActivity(ew5Activity.class).setup();
        // getInstance is expected to return the same object the activity registered, so the swap
        // below affects the one the lifecycle drives.
        billing = BillingClientLifecycle.getInstance(controller.get().getApplication());
        client = mock(BillingClient.class);
        Field field = BillingClientLifecycle.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(billing, client);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * The store JSON is given directly; purchaseState 0 is read as purchased and 4 as pending, and
     * the signature is derived from the token so each purchase is distinct.
     */
    private static Purchase purchase(String product, int state, String token, boolean acknowledged) throws JSONException {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":" + acknowledged + "}", "sig-" + token);
    }

    /**
     * Builds the line logged for a successful purchase, where a result of 0 marks success.
     */
    private static String success(int id, Purchase purchase) {
        return "nativeGooglePurchaseFinished(0, " + id + ", " + purchase.getOriginalJson() + ", " + purchase.getSignature() + ")";
    }

    /** ProductDetails is built from the store's JSON through its own constructor, which is not public. */
    private static ProductDetails product(String id, String price) throws Exception {
        // With a null price the offer block is left out, giving a product that has no one-time
        // price.
        String offer = price == null ? "" : ",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price
                + "\",\"priceAmountMicros\":8000000,\"priceCurrencyCode\":\"HKD\"}";
        Constructor<ProductDetails> json = ProductDetails.class.getDeclaredConstructor(String.class);
        json.setAccessible(true);
        return json.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\"" + offer + "}");
    }

    private void ownedPurchases(Purchase... owned) {
        // The listener, argument 1, is answered synchronously with OK and the given list, so
        // results arrive before the call returns.
        doAnswer(call -> {
            call.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(result(BillingResponseCode.OK), Arrays.asList(owned));
            return null;
        }).when(client).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
    }

    @Test
    public void connectsOnCreateRetriesAtMostThreeTimesAndEndsOnlyReadyConnection() {
        boolean unavailable = false;
        // The real client, tried during setup with no Play Store, must have logged a setup result
        // of BILLING_UNAVAILABLE.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingLifecycle")) {
            unavailable |= item.msg.startsWith("onBillingSetupFinished: " + BillingResponseCode.BILLING_UNAVAILABLE);
        }
        assertTrue(unavailable);

        // Each scripted connection attempt reports a disconnect at once, so every retry schedules
        // the next one.
        doAnswer(call -> {
            call.<BillingClientStateListener>getArgument(0).onBillingServiceDisconnected();
            return null;
        }).when(client).startConnection(any());
        billing.onBillingServiceDisconnected();
        // The delays double from 1000 ms; idling to 1 ms short of each deadline shows attempt i
        // has not run yet, and the last millisecond runs it.
        long[] waits = {1000, 2000, 4000};
        for (int i = 0; i < waits.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waits[i] - 1));
            verify(client, times(i)).startConnection(billing);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            verify(client, times(i + 1)).startConnection(billing);
        }
        // A further hour adds no attempt, so retries stop after three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        verify(client, times(3)).startConnection(billing);

        // With the mock not ready, destroy skips endConnection; once isReady is true, the
        // activity's ON_DESTROY ends the connection exactly once.
        billing.destroy();
        verify(client, never()).endConnection();
        when(client.isReady()).thenReturn(true);
        controller.pause().stop().destroy();
        verify(client).endConnection();
    }

    @Test
    public void pricesReachEngineUnderTheirOwnIds() throws Exception {
        ArgumentCaptor<ProductDetailsResponseListener> listeners = ArgumentCaptor.forClass(ProductDetailsResponseListener.class);
        // querySkuDetails issues one lookup per product id, 40 in all; only the first captured
        // listener is answered here.
        billing.querySkuDetails();
        verify(client, times(40)).queryProductDetailsAsync(any(), listeners.capture());

        // ew5_general_4 maps to id 16 and ew5_128medals to id 4; ew5_item_40 has no one-time offer
        // and so sends no price.
        listeners.getAllValues().get(0).onProductDetailsResponse(result(BillingResponseCode.OK),
                QueryProductDetailsResult.create(Arrays.asList(product("ew5_general_4", "HK$8.00"),
                        product("ew5_item_40", null), product("ew5_128medals", "HK$15.00")), Collections.emptyList()));

        assertEquals(Arrays.asList("nativeSetPrice(16, HK$8.00)", "nativeSetPrice(4, HK$15.00)"), engine());
    }

    @Test
    public void payLaunchesFlowOnGameActivityAndReportsFailedLaunch() throws Exception {
        QueryProductDetailsResult found = QueryProductDetailsResult.create(
                Collections.singletonList(product("ew5_general_4", "HK$8.00")), Collections.emptyList());
        doAnswer(call -> {
            call.<ProductDetailsResponseListener>getArgument(1).onProductDetailsResponse(result(BillingResponseCode.OK), found);
            return null;
        }).when(client).queryProductDetailsAsync(any(), any());
        // The first launch succeeds and the second fails, and every product lookup is answered at
        // once with the one product.
        when(client.launchBillingFlow(any(), any())).thenReturn(result(BillingResponseCode.OK), result(BillingResponseCode.ERROR));

        billing.pay(16);
        // A launch that succeeds reports nothing yet; a failed launch reports result 1 for id 16
        // with an empty JSON and signature, and both launches use billing's GameActivity.
        assertEquals(Collections.emptyList(), engine());
        billing.pay(16);
        assertEquals(Collections.singletonList("nativeGooglePurchaseFinished(1, 16, , )"), engine());
        verify(client, times(2)).launchBillingFlow(same(billing.GameActivity), any());
    }

    @Test
    public void purchaseResultsReachEngine() throws JSONException {
        Purchase done = purchase("ew5_general_4", 0, "tok-done", false);
        // Only the purchased item reaches the engine; the pending one, state 4, is not reported.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(done, purchase("ew5_general_1", 4, "tok-pending", false)));
        assertEquals(Collections.singletonList(success(16, done)), engine());

        // After pay(5), results that carry no purchase list are reported under id 5; the lookup it
        // starts is never answered by the unscripted mock.
        billing.pay(5);
        // Clearing the log and the mock's call history leaves only what the following responses
        // cause.
        ShadowLog.clear();
        clearInvocations(client);
        // A cancel reports -1 and queries nothing, ITEM_ALREADY_OWNED reports 1 and queries owned
        // purchases, and ERROR or OK with a null list each report 1.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        verify(client, never()).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        verify(client).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        billing.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        assertEquals(Arrays.asList("nativeGooglePurchaseFinished(-1, 5, , )", "nativeGooglePurchaseFinished(1, 5, , )",
                "nativeGooglePurchaseFinished(1, 5, , )", "nativeGooglePurchaseFinished(1, 5, , )"), engine());
    }

    @Test
    public void queryPurchasesReportsEveryOwnedPurchaseAgain() throws JSONException {
        Purchase general = purchase("ew5_general_4", 0, "tok-a", true);
        Purchase medals = purchase("ew5_128medals", 0, "tok-b", false);
        ownedPurchases(general, medals);

        // Both owned purchases are reported as successes in list order, including the one already
        // acknowledged.
        billing.queryPurchases();

        assertEquals(Arrays.asList(success(16, general), success(4, medals)), engine());
    }

    @Test
    public void successAcknowledgesNonConsumableAndConsumesTheRest() throws JSONException {
        Purchase general = purchase("ew5_general_1", 0, "tok-general", false);
        Purchase medals = purchase("ew5_128medals", 0, "tok-medals", false);
        Purchase acknowledged = purchase("ew5_slot_5", 0, "tok-slot", true);
        // ew5_item_23 is owned but absent from the update; the single consume verified below shows
        // it is left alone.
        ownedPurchases(general, medals, acknowledged, purchase("ew5_item_23", 0, "tok-other", false));

        // The unacknowledged non-consumable is acknowledged, the consumable is consumed, and the
        // already acknowledged slot purchase draws neither call; each verify demands exactly one
        // call.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(general, medals, acknowledged));

        ArgumentCaptor<AcknowledgePurchaseParams> acks = ArgumentCaptor.forClass(AcknowledgePurchaseParams.class);
        verify(client).acknowledgePurchase(acks.capture(), any());
        assertEquals("tok-general", acks.getValue().getPurchaseToken());
        ArgumentCaptor<ConsumeParams> consumed = ArgumentCaptor.forClass(ConsumeParams.class);
        verify(client).consumeAsync(consumed.capture(), any());
        assertEquals("tok-medals", consumed.getValue().getPurchaseToken());
    }

    @Test
    public void productIdsMapBothWays() throws JSONException {
        // GetSku and GetId invert each other over ids 1 to 40; id 0 gives an empty string and an
        // unknown product gives 0.
        for (int id = 1; id <= 40; id++) {
            assertEquals(id, billing.GetId(billing.GetSku(id)));
        }
        assertEquals("ew5_general_4", billing.GetSku(16));
        assertEquals("", billing.GetSku(0));
        assertEquals(0, billing.GetId("ew5_unknown"));
        // The three purchases differ only in product id, true for a general and a named item and
        // false for ew5_mcard.
        assertTrue(billing.IsNonexpendable(purchase("ew5_general_4", 0, "t", false)));
        assertTrue(billing.IsNonexpendable(purchase("ew5_kusanagi_no_tsurugi", 0, "t", false)));
        assertFalse(billing.IsNonexpendable(purchase("ew5_mcard", 0, "t", false)));
    }
}
