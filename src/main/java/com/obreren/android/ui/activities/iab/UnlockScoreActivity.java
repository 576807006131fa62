/*
 * Shows a subscription offer built from the product in the cached client config and lets the user
 * buy it through PurchaseManager. onCreate reads the product and closes the screen with an error
 * toast when there is none. Otherwise it sets the title and starts a profile load that may also
 * close the screen. onStart disables the buy button and initialises billing. It then queries the
 * inventory for the price, which sets the button label and click handler, and onStop releases
 * billing. onActivityResult sends a successful purchase's SKU, token and stored price to the API.
 */
package com.obreren.android.ui.activities.iab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.iab.PurchaseManager;
import com.obreren.android.utils.iab.Inventory;
import com.obreren.android.utils.iab.Purchase;
import com.obreren.android.utils.iab.SkuDetails;

import javax.annotation.CheckForNull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class UnlockScoreActivity extends LuluActivity {

    public static String TAG = UnlockScoreActivity.class.getSimpleName();

    LayoutInflater mInflater;
    ClientConfig   mClientConfig;
    @InjectView(R.id.unlock_title)
    TextView       mUnlockTitle;
    @InjectView(R.id.purchase_btn)
    Button         mPurchaseSubscriptionBtn;

    /**
     * Product from the cached config; onCreate finishes the activity when it stays null, so the
     * later methods can rely on it being set.
     */
    ClientConfig.Product mProduct;
    /**
     * Store price from the inventory lookup, kept so onActivityResult can send it with the
     * receipt; null until that lookup completes.
     */
    private String       mSubscriptionPrice;

    /**
     * Written on the UI thread by DudeProfileLoaderTask.onPostExecute; null before then or when no
     * profile was loaded.
     */
    CurrentDudeUser mCurrentUser = null;
    private DudeProfileLoaderTask mDudeProfileLoaderTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);

        this.setContentView(R.layout.activity_unlock_score);
        // Injection must follow setContentView so the injector can find the title and button in
        // the inflated layout.
        ButterKnife.inject(this);

        // Only the cached config is used here; if it is absent or has no product, mProduct stays
        // null and the check below closes the screen.
        mClientConfig = ClientConfigProxy.getCachedConfig();
        if ((mClientConfig != null) && (mClientConfig.getProductHelper() != null)) {
            mProduct = mClientConfig.getProductHelper();
            LogUtils.log(Log.DEBUG, TAG, "mProduct.getId()  : " + mProduct.getId());
            LogUtils.log(Log.DEBUG, TAG, "mProduct.getCta() : " + mProduct.getCta());
            LogUtils.log(Log.DEBUG, TAG, "mProduct.getPromo() : " + mProduct.getPromo());
            LogUtils.log(Log.DEBUG, TAG, "mProduct.getTitle() : " + mProduct.getTitle());
            LogUtils.log(Log.DEBUG, TAG, "mProduct.getDescriptions() : " + mProduct.getDescriptions());
        }

        if (mProduct == null) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.iab_error),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        updateTitle();

        if (mDudeProfileLoaderTask != null) {
            mDudeProfileLoaderTask.cancel(true);
        }
        mDudeProfileLoaderTask = new DudeProfileLoaderTask();
        // Runs asynchronously; the screen stays open until onPostExecute decides whether to finish
        // it.
        mDudeProfileLoaderTask.luluExec(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Disabled until billing init succeeds; even once it is enabled, a click does nothing
        // until setupButton attaches a listener after the price arrives.
        mPurchaseSubscriptionBtn.setEnabled(false);
        
        final PurchaseManager.InventoryListener inventoryListener = new PurchaseManager.InventoryListener() {

            @Override
            public void onError() {
            }

            @Override
            public void onComplete(final Inventory inventory) {
                // Looks up the store details of the SKU whose id matches the configured product,
                // to read its price.
                final SkuDetails skuDetails = inventory.getSkuDetails(mProduct.getId());
                mSubscriptionPrice = skuDetails.getPrice();
                setupButton(mSubscriptionPrice);
            }
        };

        final PurchaseManager manager = PurchaseManager.getInstance();

        final PurchaseManager.InitCompletedListener initListener = new PurchaseManager.InitCompletedListener() {

            @Override
            public void onError() {
                mPurchaseSubscriptionBtn.setEnabled(false);
            }

            @Override
            public void onComplete() {
                mPurchaseSubscriptionBtn.setEnabled(true);

                try {
                    // The inventory is requested only after init has completed, because
                    // getInventory throws SetupNotCompleteException before setup finishes.
                    PurchaseManager.getInstance().getInventory(inventoryListener);

                } catch (PurchaseManager.SetupNotCompleteException e) {
                    e.printStackTrace();
                }

            }
        };

        // Init runs on every onStart and pairs with destroy in onStop, so billing is set up again
        // each time the screen becomes visible.
        manager.init(initListener);
    }

    private void updateTitle() {
        mUnlockTitle.setText(mProduct.getTitle());
    }

    private void setupButton(final String subscriptionPrice) {
        // A null price leaves the button's label and listener unchanged.
        if (subscriptionPrice != null) {
            // The call-to-action is a format string; for example, a cta of "Unlock for %s" with
            // price "2.99" gives "Unlock for 2.99".
            final String title = String.format(mProduct.getCta(), subscriptionPrice);
            mPurchaseSubscriptionBtn.setText(title);

            mPurchaseSubscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The price captured when the button was set up is passed along with the
                        // product id; a setup that has not completed is only logged.
                        PurchaseManager.getInstance().purchaseSubscription(UnlockScoreActivity.this, mProduct.getId(), subscriptionPrice);
                    } catch (PurchaseManager.SetupNotCompleteException e) {
                        LogUtils.log(Log.ERROR, TAG, "SetupNotCompleteException : " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases billing whenever the screen stops; onStart initialises it again.
        PurchaseManager.getInstance().destroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the purchase request code is handled; cancelled results and
        // other request codes are ignored.
        if ((requestCode == PurchaseManager.REQUEST_CODE_PURCHASE) && (resultCode == RESULT_OK)) {

            // The purchase JSON and its signature come from the billing result's intent extras.
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            LogUtils.log(Log.DEBUG, TAG, "purchaseData  = " + purchaseData);
            LogUtils.log(Log.DEBUG, TAG, "dataSignature = " + dataSignature);

            try {
                // The data is parsed as a subscription purchase; a JSONException from parsing is
                // only printed.
                final Purchase purchase = new Purchase("subs", purchaseData, dataSignature);

                if (purchase != null) {

                    // Sends the SKU and token together with the price stored from the inventory
                    // lookup, which is still null if that lookup never completed.
                    PurchaseManager.getInstance().sendReceiptToApi(
                            purchase.getSku(),
                            purchase.getToken(),
                            mSubscriptionPrice);

                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccessfulLogin() {

    }

    /**
     * Loads the current dude user profile and closes the activity if the
     * loaded user is not the one allowed to unlock the score.
     */
    private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {

        @CheckForNull
        @Override
        protected CurrentDudeUser doInBackground(final LuluActivity... fragments) {
            // The superclass result serves as a fallback. It is replaced by a synchronous fetch
            // with the NORMAL action, and if that fetch throws, the superclass value is returned.
            CurrentDudeUser dude = super.doInBackground(fragments);
            try {
                dude = (CurrentDudeUser) mProfileProxy.getMyProfileSync(ContentProxy.ActionType.NORMAL,
                        BaseUserProfile.Gender.MALE);
            } catch (final FailedLuluRequestException e) {
                e.printStackTrace();
            }
            return dude;
        }

        @Override
        protected void onPostExecute(@CheckForNull final CurrentDudeUser dude) {
            // At this point, we want to see the correct, refreshed states
            mCurrentUser = dude;

            // Closes the screen for a loaded user whose id differs from the fixed id string; a
            // null profile keeps it open.
            if ((dude != null) && !StringUtils.equals("55a48b5203be48cea65bb0f1aebf2391", dude.getId())) {
                finish();
            }
        }
    }

}
