/*
 * Runs the in-game overlay for one activity. A floating ball, when tapped, hides itself and adds a
 * full-screen root view holding a home menu fragment, and menu choices replace the fragment in
 * that view's container. Closing the menu, or pressing back while nothing is on the back stack,
 * detaches the root view and shows the ball again. Application lifecycle callbacks, filtered to
 * the owning activity, start and stop the WGSDK login-continue timer, retry cached requests on
 * resume, re-query purchases on start, and release the ball and billing manager on destroy.
 * Billing, share and guest-login calls are forwarded to the BillingManager and listeners held
 * here.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.billing.BillingManager;
import com.obmevio.android.event.GuestIdCallback;
import com.obmevio.android.event.GuestLoginClickListener;
import com.obmevio.android.event.ShareClickListener;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.widget.fragment.AccountInfoFragment;
import com.obmevio.android.widget.fragment.HomeFragment;
import com.obmevio.android.widget.fragment.PaymentFragment;
import com.obmevio.android.widget.fragment.QuestionFragment;
import com.obmevio.android.widget.fragment.SupportFragment;
import com.obmevio.android.widget.view.FloatingBall;

import java.util.List;

/**
 * The key and touch listeners are attached to the root view; the GuestIdCallback side is handed to
 * the guest login listener by clickGuestLogin.
 */
final class OverlayController implements View.OnKeyListener, View.OnTouchListener, GuestIdCallback {
    private Activity activity;
    private View rootView;
    private FloatingBall floatButton;
    private GuestLoginClickListener guestLoginClickListener;
    private DialogHelper messageHelper;
    private ShareClickListener shareClickListener;
    private BillingManager billingManager;

    /**
     * Shared by every HomeFragment that showMainMenu creates. Each menu code maps to a sub-screen,
     * code 1 shares through WGSDK, and unknown codes are ignored.
     */
    private HomeFragment.HomeListener menuListener = new HomeFragment.HomeListener() {

        @Override
        public void onClose() {
            removeRootView();
            floatButton.show();
        }

        @Override
        public void onConfirm(int code) {
            switch (code) {
                case 0:
                    // Account info only opens when the user session reports a login; otherwise an
                    // alert with a fixed message is shown instead.
                    if (WGSDK.get().getUserContext().isLoggedIn()) {
                        showFragment(new AccountInfoFragment(), true);
                    } else {
                        showMessage("未登入帳號");
                    }
                    break;
                // 分享
                case 1:
                    WGSDK.get().share();
                    break;
                case 2:
                    showFragment(new PaymentFragment(), true);
                    break;

                case -1:
                    showFragment(new QuestionFragment(), true);
                    break;
                case -2:
                    showFragment(new SupportFragment(), true);
                    break;
                default:
                    break;

            }
        }
    };

    public OverlayController(Activity activity) {
        this.activity = activity;
        // These callbacks are application-wide, so each handler compares the reported activity
        // with the owning one before acting.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (OverlayController.this.activity == activity) {
                    WGSDK.get().startLoginContinueTimer();

                    // Purchases are only re-queried when the billing client's recorded response
                    // code is 0; a null manager is skipped.
                    if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
                        billingManager.queryPurchases();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (OverlayController.this.activity == activity) {
                    // When this App/Activity is resumed, try to load cache requests.
                    WGSDK.get().loadCache();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (OverlayController.this.activity == activity) {
                    WGSDK.get().stopLoginContinueTimer();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (OverlayController.this.activity == activity) {
                    // Unregistering here keeps later activities' events from reaching a controller
                    // whose activity is gone.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    floatButton.remove();

                    if (billingManager != null) {
                        billingManager.destroy();
                    }
                }
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent so it can be attached by showMainMenu and detached by
        // removeRootView again and again across menu openings.
        rootView = inflater.inflate(R.layout.layout_main, null);
        rootView.setOnKeyListener(this);
        // Because onTouch always returns true, touches landing on the full-screen overlay are
        // consumed instead of passing to the views beneath it.
        rootView.setOnTouchListener(this);

        // The ball starts hidden and only appears when WGSDK.addWidget calls showFloatButton.
        floatButton = new FloatingBall(inflater.inflate(R.layout.layout_float_button, null), WindowManager.LayoutParams.TYPE_APPLICATION);
        floatButton.setBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatButton();
                showMainMenu();
            }
        });
        floatButton.hide();
        messageHelper = new DialogHelper(activity);

        billingManager = new BillingManager(activity);
    }

    /**
     * With addToBackStack the replaced fragment returns on back, and the nonzero back stack count
     * also makes onKey leave the back key to the fragment manager.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    void showFloatButton() {
        floatButton.show();
    }

    public void setWidgetRatio(int ratio) {
        floatButton.setSize(ratio);
    }

    /**
     * Reached when the guest login listener reports an id; stores a guest login with that id and
     * an empty password.
     */
    @Override
    public void setGuestId(String guestId) {
        WGSDK.get().getUserContext().saveLogin(LoginType.Guest, guestId, "");
    }

    public void setPurchaseCallback(BillingManager.PurchaseCallback callback) {
        billingManager.setPurchaseCallback(callback);
    }

    void setGuestLoginClickListener(GuestLoginClickListener listener) {
        this.guestLoginClickListener = listener;
    }

    public void setShareClickListener(ShareClickListener callback) {
        this.shareClickListener = callback;
    }

    public void setWidgetGravity(String location) {
        floatButton.setAnchor(location);
    }

    public void purchaseItem(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        billingManager.initiatePurchaseFlow(serverCode, roleId, roleName, skuId, billingType);
    }

    public void querySkuDetails(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        billingManager.querySkuDetailsAsync(itemType, skuList, listener);
    }

    void hideFloatButton() {
        floatButton.hide();
    }

    public void showMessage(String message) {
        messageHelper.showAlert(message);
    }

    /**
     * Removing first matters because addContentView would fail on a view that already has a
     * parent. The home fragment is not put on the back stack, so the count is 0 while home shows.
     */
    void showMainMenu() {
        removeRootView();
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setListener(menuListener);
        // Focus lets the root view receive the back key through onKey.
        rootView.requestFocus();
        activity.addContentView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        showFragment(homeFragment, false);
    }

    void removeRootView() {
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While sub-screens are stacked, returning false lets the activity pop them; only on the
        // home screen does back close the overlay.
        if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        // Acting only on ACTION_UP closes once per press; every other key is still consumed by the
        // final return.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            removeRootView();
            floatButton.show();
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Returns whatever fragment occupies the container, or null when none has been shown.
     */
    public Fragment currentFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The listener is notified before the dialog opens; the link is whatever setFacebookShareUrl
     * last stored in WGSDK.
     */
    public void share() {
        if (shareClickListener != null) {
            shareClickListener.onClick();
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(WGSDK.get().getFacebookShareUrl()))
                .build();
        shareDialog.show(content);
    }

    boolean hasGuestLoginListener() {
        return guestLoginClickListener != null;
    }

    /**
     * Passes this controller as the GuestIdCallback, so the listener can hand back a guest id
     * through setGuestId.
     */
    void clickGuestLogin() {
        if (guestLoginClickListener != null) {
            guestLoginClickListener.onClick(OverlayController.this);
        }
    }
}
