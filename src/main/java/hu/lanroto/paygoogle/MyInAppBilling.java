/*
 * Sells the price list's Google buys through the Play Billing client and turns each paid purchase
 * into a licence. startQuery loads product details into productDetailsMap, which startPurchase
 * needs before it can open the Play flow. connect builds the client on first use and runs its
 * callbacks once the client is ready. Purchases from the flow and owned ones found by the query
 * both arrive in onPurchasesUpdated, which hands each to registerPurchase under a progress dialog.
 */
package hu.lanroto.paygoogle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.module.MyModulePrice;
import hu.lanroto.module.MyModulePriceBuy;
import hu.lanroto.pay.MySharewareUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Google Play purchases of the "Google" buys in the price list. A purchase becomes a product
 * number on the reg server (REG_CREATE_PRODUCTNUMBER with the order id), then the licence comes
 * from quick registration; the purchase is acknowledged only after the product number exists.
 */
public class MyInAppBilling implements PurchasesUpdatedListener {
    /** The site whose prices were queried; null after the prices are marked to refresh. */
    public MyDownloadSite curSite;
    /**
     * Set once details loaded with OK, or when there are no Google buys. Later startQuery calls
     * then only run done, while a failed query leaves this false so the next call tries again.
     */
    public boolean wasQuery = false;

    /**
     * Built in connect and cleared by dispose, so the next connect builds a new client.
     */
    private BillingClient billingClient;
    /**
     * Handed to quick registration after a purchase. It stays null unless
     * initRunAfterPurchaseRunnable was called.
     */
    private Runnable runAfterPurchaseRunnable;
    /**
     * Maps product id to its Play details. startQuery fills it and startPurchase reads it; nothing
     * here clears it.
     */
    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();

    // Made in a static initializer, before any Activity exists: the client is built on first use.
    public MyInAppBilling() {
    }

    public void initRunAfterPurchaseRunnable(Runnable runnable) {
        runAfterPurchaseRunnable = runnable;
    }

    /**
     * Loads the Play details of the price list's Google buys and takes over owned purchases not
     * acknowledged yet. done runs in every case, also when Play cannot be reached.
     */
    public void startQuery(final Runnable done) {
        try {
            if (wasQuery) {
                runDone(done);
                return;
            }
            // Each full query reloads the site and its prices, and that site is the one
            // registerPurchase uses afterwards.
            curSite = getSite();
            final List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
            for (MyModulePriceBuy mpb : getGoogleBuys(curSite)) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mpb.buy).setProductType(BillingClient.ProductType.INAPP).build());
            }
            connect(() -> {
                // Owned purchases go through the same handler as new ones, so a paid but
                // unacknowledged purchase from an earlier run is registered again. This runs even
                // when there are no products to query.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> onPurchasesUpdated(result, purchases));
                if (productList.isEmpty()) {
                    wasQuery = true;
                    runDone(done);
                    return;
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                        (result, productDetailsList) -> {
                            // When the result is not OK, nothing is stored and wasQuery stays
                            // false, but done still runs.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                                }
                                wasQuery = true;
                            }
                            runDone(done);
                        });
            }, done);
        } catch (Throwable e) {
            MyUtil.msgError(e);
            runDone(done);
        }
    }

    public void startPurchase(final String productId) {
        connect(() -> {
            ProductDetails productDetails = productDetailsMap.get(productId);
            // Null when startQuery has not loaded this id, or when Play did not return details for
            // it.
            if (productDetails == null) {
                MyUtil.msgError(MyUtil.fordit("This product can not be purchased now.") + " (" + productId + ")");
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).build();
            BillingResult result = billingClient.launchBillingFlow(AppUtil.mainAppContext, params);
            // Only a failure to open the flow is reported here; the result of the purchase itself
            // arrives in onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                MyUtil.msgError(result.getDebugMessage());
            }
        }, () -> MyUtil.msgError(MyUtil.fordit("Google Play is not available.")));
    }

    public void dispose() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An error or a cancellation ends here, and the purchase list may be null.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (final Purchase purchase : purchases) {
            // Pending purchases and acknowledged ones are skipped. Each remaining purchase gets
            // its own progress dialog.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                MyUtil.post(() -> new MyProgressDialog(() -> {
                    try {
                        registerPurchase(purchase);
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                }).show());
            }
        }
    }

    /**
     * A purchase that gets no product number (an error of the reg server, or a product not in the
     * price list) stays unacknowledged, so the next query tries it again and Play refunds it if it
     * never gets one.
     */
    private void registerPurchase(Purchase purchase) throws Throwable {
        // When no query has set curSite, the price list is loaded here.
        MyDownloadSite site = curSite != null ? curSite : getSite();
        MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
        boolean created = false;
        for (MyModulePriceBuy mpb : getGoogleBuys(site)) {
            // A purchase can list more than one product, and each matching buy creates a product
            // number. The first reg server error returns before the acknowledge.
            if (purchase.getProducts().contains(mpb.buy)) {
                MyModulePrice mp = mpb.modulePrice;
                regWeb.createProductNumberInWeb(mp.title, mp.productNumberTypeV, mpb.price, mpb.currency,
                        mp.expirationType, purchase.getOrderId());
                if (regWeb.isError()) {
                    MyUtil.msgError(regWeb.getErrors());
                    return;
                }
                created = true;
            }
        }
        if (!created) {
            return;
        }
        // The acknowledge result is not checked. Quick registration runs right after it, without
        // waiting for the result.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> { });
        MySharewareUtil.quickRegistration(runAfterPurchaseRunnable);
    }

    private static List<MyModulePriceBuy> getGoogleBuys(MyDownloadSite site) {
        List<MyModulePriceBuy> buys = new ArrayList<MyModulePriceBuy>();
        for (int i = 0; i < site.downloadedPriceV.size(); i++) {
            MyModulePrice mp = (MyModulePrice) site.downloadedPriceV.get(i);
            for (int j = 0; j < mp.buyV.size(); j++) {
                MyModulePriceBuy mpb = (MyModulePriceBuy) mp.buyV.get(j);
                // The buy type is matched without case, and a buy with an empty product id is left
                // out.
                if ("Google".equalsIgnoreCase(mpb.buyType) && !MyUtil.isEmpty(mpb.buy)) {
                    buys.add(mpb);
                }
            }
        }
        return buys;
    }

    private static MyDownloadSite getSite() throws Throwable {
        MyDownloadSite site = MyDownloadSite.getDownloadSiteForModuleCode("");
        site.loadPriceXML();
        return site;
    }

    private void connect(final Runnable onReady, final Runnable onFail) {
        if (billingClient == null) {
            // The listener is this object, so purchase results from launchBillingFlow arrive in
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(AppUtil.mainAppContext).setListener(this).enablePendingPurchases().build();
        }
        // A ready client runs onReady at once, within the caller's own call.
        if (billingClient.isReady()) {
            onReady.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    runDone(onFail);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next call finds the client not ready and connects again.
            }
        });
    }

    /**
     * Callers may pass null, for example startQuery with no done action.
     */
    private static void runDone(Runnable done) {
        if (done != null) {
            done.run();
        }
    }
}
