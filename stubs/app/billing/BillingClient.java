// Stand-in for the store billing service, which no registry here serves (see README).
package app.billing;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the store billing service. No store is reachable here: setup fails, nothing is
 * owned and every purchase fails, so the app stays unpaid.
 */
public class BillingClient {
    private static final BillingResult UNAVAILABLE = new BillingResult(false);

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingClient(Activity activity, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public void queryInventoryAsync(InventoryListener listener) {
        listener.onInventoryQueried(UNAVAILABLE, new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        listener.onPurchaseFinished(UNAVAILABLE, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
