/*
 * Tracks one premium in-app product for an activity through a billing client. The constructor
 * starts client setup, and on success the inventory is queried; if the premium product is owned,
 * isPremium is set and "Success" is written via CompressUtils.writeStoredString. buyPremium
 * launches the purchase flow, whose result reaches purchaseListener only when the activity
 * forwards onActivityResult to handleActivityResult. isPremium stays false until the inventory
 * query or a purchase succeeds.
 */
package app.compress;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.Inventory;
import app.billing.Purchase;

import com.midatec.imageresizer.R;

public class IapHelper {
    private BillingClient billingClient;
    private String premiumSku = "com.midatec.imageresizer.inapp";
    /**
     * Passed to launchPurchaseFlow; the activity result that carries it has to be routed to
     * handleActivityResult.
     */
    private int requestCode = 8888;
    private boolean isPremium = false;
    private AppCompatActivity activity;

    public IapHelper(AppCompatActivity activity) {
        this.activity = activity;
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingClient = new BillingClient(activity, base64EncodedPublicKey);
        billingClient.enableDebugLogging(false);

        // Setup completes asynchronously; on failure nothing is queried and isPremium keeps its
        // false default.
        billingClient.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                billingClient.queryInventoryAsync(inventoryListener);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setup finishes and hands it to queryInventoryAsync.
     */
    BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }

            Log.d("IAPLocalHelper", "Query inventory was successful.");

            // Only a true result writes the flag; an inventory without the purchase leaves any
            // earlier stored value in place.
            isPremium = inventory.hasPurchase(premiumSku);
            if(isPremium) {
                CompressUtils.writeStoredString("Success", activity);
            }
            Log.d("IAPLocalHelper", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        }
    };

    BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }

            // A finished purchase for any other SKU is ignored.
            boolean premiumPurchase = purchase.getSku().equals(premiumSku);
            if (premiumPurchase) {
                Log.d("IAPLocalHelper", "Purchase is premium upgrade. Congratulating user.");
                showDialog(activity.getString(R.string.message),
                        activity.getString(R.string.inapp_success_message));
                isPremium = true;
                CompressUtils.writeStoredString("Success", activity);
            }
        }
    };

    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(activity.getString(R.string.ok), null);
        builder.create().show();
    }

    private void showError(String message) {
        showDialog("", "Error: " + message);
    }

    public void buyPremium() {
        if (billingClient.isReady()) {
            // When ownership is already known, a message is shown instead of starting a second
            // purchase.
            if (!isPremium) {
                billingClient.launchPurchaseFlow(activity, premiumSku, requestCode, purchaseListener);
            } else {
                showDialog(activity.getString(R.string.message),
                        activity.getString(R.string.you_have_already_purchased));
            }
        } else {
            showError("Google billing service unavailable on device.\n(Response code : 3");
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingClient.handleActivityResult(requestCode, resultCode, data);
    }
}
