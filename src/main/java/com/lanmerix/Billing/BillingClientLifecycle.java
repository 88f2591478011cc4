/*
 * Connects the game to the Google Play Billing library for one-time in-app products and passes
 * every purchase result back to the game activity. A lifecycle owner calls create() and destroy(),
 * which build the billing client, connect it and close it. When the connection drops, a limited
 * number of reconnects are scheduled on the main thread with growing delays. The game names
 * products by 1-based numeric ids, which map to product strings through LIST_OF_SKUS;
 * querySkuDetails sends prices to native code, and pay() looks up a product and opens the purchase
 * flow. Flow results come back through onPurchasesUpdated and processPurchases, and
 * handlePurchase(id) later acknowledges or consumes the matching purchase.
 */
package com.lanmerix.Billing;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanmerix.ew5.android.ew5Activity;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class implements both billing listeners, so the client built in create() sends its
 * connection state changes and its purchase updates to this same instance.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener {
    /**
     * Read once, when the instance is constructed. Every GooglePurchaseFinished report and every
     * launchBillingFlow call goes through this activity.
     */
    ew5Activity GameActivity = ew5Activity.GetGameActivity();
    private BillingClient billingClient;

    /**
     * These are the result codes passed as the first argument of GooglePurchaseFinished: 0 for
     * success, 1 for failure and -1 for a cancel by the user.
     */
    static final private int PURCHASE_RESULT_FAILED = 1;
    static final private int PURCHASE_RESULT_SUCCESS = 0;
    static final private int PURCHASE_RESULT_CANCEL = -1;
    static final private int PURCHASE_RESULT_UNKNOWN = -2;
    /**
     * These are product id strings. A product's numeric id comes from its position in
     * LIST_OF_SKUS, not from the number in its constant's name.
     */
    private static final String SKU_ITEM_1 = "ew5_life_bottle";
    private static final String SKU_ITEM_2 = "ew5_artifact_gift";
    private static final String SKU_ITEM_3 = "ew5_kusanagi_no_tsurugi";
    private static final String SKU_General_1 = "ew5_general_1";
    private static final String SKU_General_2 = "ew5_general_2";
    private static final String SKU_General_3 = "ew5_general_3";
    private static final String SKU_General_4 = "ew5_general_4";
    private static final String SKU_128medals = "ew5_128medals";
    private static final String SKU_1000medals = "ew5_1000medals";
    private static final String SKU_3500medals = "ew5_3500medals";
    private static final String SKU_10000medals = "ew5_10000medals";
    private static final String SKU_MCARD = "ew5_mcard";
    private static final String SKU_SLOT_5 = "ew5_slot_5";
    private static final String SKU_SLOT_6 = "ew5_slot_6";
    private static final String SKU_SLOT_7 = "ew5_slot_7";
    private static final String SKU_SLOT_8 = "ew5_slot_8";
    private static final String SKU_128medalsX2 = "ew5_128medals_x2";
    private static final String SKU_1000medalsX2 = "ew5_1000medals_x2";
    private static final String SKU_3500medalsX2 = "ew5_3500medals_x2";
    private static final String SKU_10000medalsX2 = "ew5_10000medals_x2";
    private static final String SKU_PACK_1 = "ew5_pack_1";
    private static final String SKU_PACK_2 = "ew5_pack_2";
    private static final String SKU_Item_23 = "ew5_item_23";
    private static final String SKU_Item_24 = "ew5_item_24";
    private static final String SKU_Item_25 = "ew5_item_25";
    private static final String SKU_Item_26 = "ew5_item_26";
    private static final String SKU_Item_27 = "ew5_item_27";
    private static final String SKU_Item_28 = "ew5_item_28";
    private static final String SKU_Item_29 = "ew5_item_29";
    private static final String SKU_Item_30 = "ew5_item_30";
    private static final String SKU_Item_31 = "ew5_item_31";
    private static final String SKU_Item_32 = "ew5_item_32";
    private static final String SKU_Item_33 = "ew5_item_33";
    private static final String SKU_Item_34 = "ew5_item_34";
    private static final String SKU_Item_35 = "ew5_item_35";
    private static final String SKU_Item_36 = "ew5_item_36";
    private static final String SKU_Item_37 = "ew5_item_37";
    private static final String SKU_Item_38 = "ew5_item_38";
    private static final String SKU_Item_39 = "ew5_item_39";
    private static final String SKU_Item_40 = "ew5_item_40";


    /**
     * Maps a 1-based product id to its product string. For example, 1 gives ew5_general_1 and 4
     * gives ew5_128medals. An id of zero or below gives an empty string.
     */
    public  String GetSku(int productid)
    {
        if(productid > 0)return LIST_OF_SKUS.get(productid - 1);
        return "";
    }
    /**
     * Reverses GetSku by scanning the list from the start. It returns the 1-based position of sku,
     * so ew5_slot_5 gives 8. It returns 0 when nothing matches, and 0 cannot clash with a real id
     * because ids start at 1.
     */
    public int GetId(String sku)
    {
        for(int i = 1; i <= LIST_OF_SKUS.size(); i++)
        {
            if(sku.equals(this.GetSku(i)))return i;
        }
        return 0;
    }

    /**
     * The Application handed to the billing client builder in create().
     */
    private Application app;
    // Product ids are 1-based indices into this list
    static final private List<String> LIST_OF_SKUS = Collections
            .unmodifiableList(new ArrayList<String>() {
                {
                    // Order decides the ids, so adding at the end keeps existing ids stable, while
                    // inserting or reordering shifts the ids used by the game and by
                    // nativeSetPrice. For example, ew5_general_4 is id 16, not 4, because it comes
                    // after ew5_mcard. The list has 40 entries, so valid ids run from 1 to 40.
                    add(SKU_General_1);
                    add(SKU_General_2);
                    add(SKU_General_3);
                    add(SKU_128medals);
                    add(SKU_1000medals);
                    add(SKU_3500medals);
                    add(SKU_10000medals);
                    add(SKU_SLOT_5);
                    add(SKU_SLOT_6);
                    add(SKU_SLOT_7);
                    add(SKU_SLOT_8);
                    add(SKU_ITEM_1);
                    add(SKU_ITEM_2);
                    add(SKU_ITEM_3);
                    add(SKU_MCARD);
                    add(SKU_General_4);
                    add(SKU_128medalsX2);
                    add(SKU_1000medalsX2);
                    add(SKU_3500medalsX2);
                    add(SKU_10000medalsX2);
                    add(SKU_PACK_1);
                    add(SKU_PACK_2);
                    add(SKU_Item_23);
                    add(SKU_Item_24);
                    add(SKU_Item_25);
                    add(SKU_Item_26);
                    add(SKU_Item_27);
                    add(SKU_Item_28);
                    add(SKU_Item_29);
                    add(SKU_Item_30);
                    add(SKU_Item_31);
                    add(SKU_Item_32);
                    add(SKU_Item_33);
                    add(SKU_Item_34);
                    add(SKU_Item_35);
                    add(SKU_Item_36);
                    add(SKU_Item_37);
                    add(SKU_Item_38);
                    add(SKU_Item_39);
                    add(SKU_Item_40);
                }
            });
    // Non-consumable products
    static final private List<String> LIST_OF_NONEXPENDABLE_SKUS = Collections
            .unmodifiableList(new ArrayList<String>() {
                {
                    // handlePurchase acknowledges and keeps the products listed here. Every other
                    // product in LIST_OF_SKUS is consumed, so medal packs, the card, the packs and
                    // items 23 to 40 can be bought again.
                    add(SKU_General_1);
                    add(SKU_General_2);
                    add(SKU_General_3);
                    add(SKU_SLOT_5);
                    add(SKU_SLOT_6);
                    add(SKU_SLOT_7);
                    add(SKU_SLOT_8);
                    add(SKU_ITEM_1);
                    add(SKU_ITEM_2);
                    add(SKU_ITEM_3);
                    add(SKU_General_4);
                }
            });

    private static final String TAG = "BillingLifecycle";

    /**
     * The counter is static and is only ever increased, at the start of each scheduled retry, so
     * the cap of three counts every disconnect since the class was loaded.
     */
    private static final int RECONNECT_MAX_TIMES = 3;
    private static int RECONNECT_TIMES = 0;

    /**
     * Marked volatile so the unlocked first check in getInstance cannot see a half-built instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L; // 4h

    /**
     * The reconnect delay starts at 1000 ms and is capped at 15 * 60 * 1000 = 900,000 ms.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * processPurchases posts the same list to both fields with postValue, so observers receive it
     * on the main thread even though billing callbacks may run on other threads.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();

    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * Runs delayed reconnect attempts on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the product id of the latest pay() call. onPurchasesUpdated reports cancels and errors
     * against it because those results carry no purchase. There is a single shared value, so it
     * always names the most recent request.
     */
    private static int m_productid = 0;
    /**
     * Uses double-checked locking, so only the first caller builds the instance. The Application
     * from that first call is kept, and later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The constructor only stores the Application. No billing client exists until create() runs.
     */
    public BillingClientLifecycle(Application app) {
        this.app = app;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(app).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // Pending purchases are enabled for one-time products, so a purchase can arrive in the
        // PENDING state. processPurchases and handlePurchase skip such purchases until they reach
        // PURCHASED. The result of the connection attempt arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Closes the client only if it is ready. The instance cannot bill again until another
        // ON_CREATE runs, because create() is where the client is built.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // A successful setup resets the backoff delay to 1000 ms but leaves RECONNECT_TIMES
        // unchanged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Retries only while the client is not connected and the shared counter allows it, so at
        // most RECONNECT_MAX_TIMES retries are scheduled.
        if (!billingClient.isReady() && RECONNECT_TIMES < RECONNECT_MAX_TIMES) {
            Log.d(TAG, "BillingClient: Start connection...");
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Counts the attempt, schedules startConnection on the main thread after the current delay,
     * and only then grows the delay. The attempt therefore uses the old delay, and the doubled
     * value applies to the next one.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        RECONNECT_TIMES++;
        handler.postDelayed(() -> billingClient.startConnection(this),
                reconnectMilliseconds);
        // Without a successful setup in between, the three allowed retries wait 1000, 2000 and
        // 4000 ms. A long run of retries would double up to the 900,000 ms cap.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }


    /**
     * Handles results of the purchase flow. A purchase list with OK goes to processPurchases,
     * which reports each completed purchase. Cancels and every other error are reported against
     * m_productid with an empty JSON string and signature. An OK code with a null list reaches the
     * last branch and is reported as a failure.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        Log.d(TAG,"onPurchasesUpdated: responseCode:"+billingResult.getResponseCode()+",debugMessage:"+billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_CANCEL,m_productid,"","");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED,m_productid,"","");
            queryPurchases();
        } else {
            // Handle any other error codes.
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED,m_productid,"","");
        }
    }

    /**
     * Counts acknowledged and unacknowledged purchases in the list and writes the two totals to
     * the debug log.
     */
    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * Sends one asynchronous product details query per id, 40 in all. Responses can arrive in any
     * order, so each one is matched back to its numeric id with GetId rather than with the loop
     * counter.
     */
    public   void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        for(int i = 1; i <= LIST_OF_SKUS.size(); i++)
        {
            String sku = this.GetSku(i);
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(params,new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    if (productDetailsList != null) {

                        for (ProductDetails productDetails : productDetailsList) {
                            try {

                                // This i belongs to the callback and holds the id found by GetId;
                                // it is not the outer loop variable. A product missing from
                                // LIST_OF_SKUS would be given id 0.
                                int i = GetId(productDetails.getProductId());
                                // A product with no one-time offer details throws here. The catch
                                // skips only that product, and nativeSetPrice is not called for
                                // it.
                                String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                Log.d(TAG, "Item[" + i + "]:" +price );
                                ew5Activity.nativeSetPrice(i, price);
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Records the id, queries details for its product and opens the purchase flow from the
     * response. The outcome of the flow arrives later in onPurchasesUpdated, not here. If the
     * query returns no details, no flow opens and no result is reported.
     */
    public void pay(int productid) {
        String sku = this.GetSku(productid);
        m_productid = productid;
        // Setting ProductDetailsParams
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params,
                new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        // process returned productDetailsList
                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        if (productDetailsList != null) {

                            for (ProductDetails productDetails : productDetailsList) {
                                try {
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            // Setting ProductDetails for ProductDetailsParams
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );
                                    // Setting BillingFlowParams with ProductDetailsParams
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // launchBillingFlow needs an Activity, so the game activity is
                                    // passed in. A code other than OK means the flow never opened,
                                    // and failure is reported at once using the id given to pay().
                                    int code = billingClient.launchBillingFlow(GameActivity, billingFlowParams).getResponseCode();
                                    if (code == BillingClient.BillingResponseCode.OK) {
                                        // Complete billing flow
                                        Log.i(TAG, "\u6210\u529f\u542f\u52a8google\u652f\u4ed8");
                                    }
                                    // Handle any other error codes.
                                    else {
                                        Log.i(TAG,"LaunchBillingFlow Fail,code="+code);
                                        GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED,productid,"","");
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Fetches the one-time purchases the user currently owns and passes them to processPurchases.
     * That method reports every PURCHASED entry as a success again, so each call re-reports owned
     * purchases that have not been consumed.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        processPurchases(list);
                    }
                }
        );
    }

    /**
     * Reports each purchase in the PURCHASED state to the game as a success, with its JSON and
     * signature; pending purchases are only logged. It then posts the whole list, pending entries
     * included, to both LiveData fields. The empty check after the loop never stops this, because
     * isUnchangedPurchaseList returns false for every list.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        if (null != purchaseList) {
            Log.d(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
            for (Purchase purchase : purchaseList) {
                // Only the first product of a purchase sets its id, and a product not in
                // LIST_OF_SKUS gives 0.
                int productId = this.GetId(purchase.getProducts().get(0));
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "processPurchases: purchase not completed, state=" + purchase.getPurchaseState());
                    continue;
                }
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_SUCCESS, productId, originalJson, signature);
            }
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        if (isUnchangedPurchaseList(purchaseList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        // postValue is used because this method runs inside billing callbacks, which may be off
        // the main thread.
        purchaseUpdateEvent.postValue(purchaseList);
        purchases.postValue(purchaseList);
        if (null != purchaseList) {
            logAcknowledgementStatus(purchaseList);
        }
    }

    /**
     * Queries the owned one-time purchases. For each completed purchase whose first product maps
     * to id, it acknowledges the purchase if the product is non-consumable and not yet
     * acknowledged, and consumes it otherwise. Outcomes are only logged when they return OK; other
     * results are not reported to the game.
     */
    public void handlePurchase(int id) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {

                        if (null != purchaseList) {
                            Log.d(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
                            for (Purchase purchase : purchaseList) {
                                List<String> ids = purchase.getProducts();

                                // Matches on the first product only, the same way processPurchases
                                // assigns ids.
                                if(GetId(ids.get(0)) == id)
                                {
                                    if (purchase == null) return;

                                    // Purchases that are still pending are left alone, so a later
                                    // call made after they complete can handle them.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                    {
                                        if(IsNonexpendable(purchase))
                                        {
                                            // Non-consumable products are only acknowledged
                                            if (!purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                        AcknowledgePurchaseParams.newBuilder()
                                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                                .build();
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                                        new AcknowledgePurchaseResponseListener() {
                                                            @Override
                                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                    Log.d(TAG, "onAcknowledgePurchaseResponse");
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                        else
                                        {
                                            // Consumable products are consumed so they can be bought again
                                            ConsumeParams consumeParams =
                                                    ConsumeParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();
                                            // Once a consume succeeds, the purchase no longer
                                            // appears in queryPurchasesAsync results, so
                                            // queryPurchases stops reporting it and the product
                                            // can be bought again.
                                            billingClient.consumeAsync(consumeParams , new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        Log.d(TAG, "onConsumeResponse");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Checks only the first product of the purchase against LIST_OF_NONEXPENDABLE_SKUS. For
     * example, ew5_slot_6 returns true and ew5_1000medals returns false.
     */
    public boolean IsNonexpendable(Purchase purchase) {
        String sku = purchase.getProducts().get(0);
        for(int i = 1; i <= LIST_OF_NONEXPENDABLE_SKUS.size(); i++)
        {
            if(sku.equals(LIST_OF_NONEXPENDABLE_SKUS.get(i - 1))){
                return true;
            }
        }
        return false;
    }

    /**
     * Because false is returned for every input, processPurchases posts on every call, including
     * repeated identical lists and a null list.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchases) {
        // Always treated as changed.
        return false;
    }
}
