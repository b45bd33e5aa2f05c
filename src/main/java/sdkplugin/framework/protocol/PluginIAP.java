/*
 * Handles in-app purchases for the "obmevio" channel through the WGSDK handle in PluginAgent.
 * payForProduct reads the order fields from the extra map, logs them in debug mode and rejects
 * numeric fields that do not parse. It then remembers the price under the product name, sets the
 * billing key and a purchase callback, and starts the purchase flow. When a consume succeeds, the
 * callback looks the price up by the purchase's SKU. It always sends one Adjust event, plus a
 * revenue event in TWD when the price string matches one of a fixed set. PluginAgent.initSDK must
 * have run first, because PluginAgent.wgsdk and wg_AppSecret are read without checks.
 */
package sdkplugin.framework.protocol;

import android.support.annotation.Nullable;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obmevio.android.billing.BillingManager;
import com.obmevio.android.billing.PurchaseEx;
import com.obmevio.android.event.EventError;

import java.util.HashMap;
import java.util.List;

import fendebex.framework.protocol.OnlySDKIAP;

/**
 * In-app purchase for the "obmevio" channel. It hands the order to WGSDK billing and remembers
 * each product's price so the consume callback can report revenue to Adjust.
 */
public final class PluginIAP extends OnlySDKIAP {
    /**
     * Maps product name to price string, shared across all purchases in the process. payForProduct
     * writes it and onConsumeFinished reads it by SKU, so a lookup only hits when the SKU equals
     * an itemName passed earlier. Nothing here removes entries; paying again for the same name
     * overwrites its price.
     */
    private static HashMap<String,String> productPriceLocal = new HashMap<String, String>();

    @Override
    public String getPluginVersion()
    {
        // Same version string PluginAgent.getSDKVersion returns.
        return "2.2";
    }

    public PluginIAP()
    {
        // Also used as the Android log tag for the debug output in payForProduct.
        this._channelName = "obmevio";
    }

    @Override
    public void releaseData()
    {
        super.releaseData();
    }

    @Override
    public void payForProduct(HashMap<String, String> extra)
    {
        // With a null map nothing happens: no purchase starts and no callback is installed.
        if (extra != null) {

            // HashMap.get gives null for any key the caller left out; the checks below cover null
            // and "" separately.
            String str_orderNo = extra.get("orderNo");
            String str_productId = extra.get("itemId");
            String str_productName = extra.get("itemName");
            String str_productCount = extra.get("itemNum");
            String str_price = extra.get("price");
            String str_serviceID = extra.get("serviceID");
            String str_payType = extra.get("payType");
            String str_roleName = extra.get("roleName");
            String str_roleId = extra.get("roleID");
            String str_serverRate = extra.get("rate");
            String str_roleLevel = extra.get("roleLevel");

            String str_userID = extra.get("userID");
            String str_accessToken = extra.get("accessToken");
            String str_payCallBackUrl = extra.get("payCallbackURL");
            String str_appName = extra.get("appName");
            // The "" default is replaced by whatever get returns, so itemKind ends up null when
            // the key is missing.
            String str_productKind = "";
            try
            {
                str_productKind = extra.get("itemKind");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Each field is logged as its value or as "name: null", so in debug logs a missing key
            // can be told from an empty one.
            if (_isDebugMode)
            {
                Log.d(this._channelName, "payForProduct");
                if (str_orderNo == null) { Log.d(_channelName, "orderNo: null"); }
                else { Log.d(this._channelName, "orderNo: " + str_orderNo); }

                if (str_productId == null) { Log.d(_channelName, "itemId: null" ); }
                else { Log.d(this._channelName, "itemId: " + str_productId); }

                if (str_productName == null) { Log.d(_channelName, "itemName: null");}
                else { Log.d(this._channelName, "itemName: " + str_productName); }

                if (str_productCount == null) { Log.d(_channelName, "itemNum: null"); }
                else { Log.d(this._channelName, "itemNum: " + str_productCount); }

                if (str_price == null) { Log.d(_channelName, "price: null"); }
                else { Log.d(this._channelName, "price: " + str_price); }

                if (str_serviceID == null) { Log.d(_channelName, "serviceID: null"); }
                else { Log.d(this._channelName, "serviceID: " + str_serviceID); }

                if (str_payType == null) { Log.d(_channelName, "payType: null"); }
                else { Log.d(this._channelName, "payType: " + str_payType); }

                if (str_roleName == null) { Log.d(_channelName, "roleName: null"); }
                else { Log.d(this._channelName, "roleName: " + str_roleName); }

                if (str_roleId == null) { Log.d(_channelName, "roleID: null"); }
                else { Log.d(this._channelName, "roleID: " + str_roleId); }

                if (str_serverRate == null) { Log.d(_channelName, "rate: null"); }
                else { Log.d(this._channelName, "rate: " + str_serverRate); }

                if (str_roleLevel == null) { Log.d(_channelName, "str_roleLevel: null"); }
                else { Log.d(this._channelName, "str_roleLevel: " + str_roleLevel); }

                if (str_userID == null) { Log.d(_channelName, "userID: null"); }
                else { Log.d(this._channelName, "userID: " + str_userID); }

                // Only whether a token is present is logged; its value never reaches the log.
                if (str_accessToken == null) { Log.d(_channelName, "accessToken: null"); }
                else { Log.d(this._channelName, "accessToken: <hidden>"); }

                if (str_payCallBackUrl == null) { Log.d(_channelName, "payCallbackURL: null"); }
                else { Log.d(this._channelName, "payCallbackURL: " + str_payCallBackUrl); }

                if (str_appName == null) { Log.d(_channelName, "appName: null"); }
                else { Log.d(this._channelName, "appName: " + str_appName); }

                if (str_productKind == null) { Log.d(_channelName, "itemKind: null"); }
                else { Log.d(this._channelName, "itemKind: " + str_productKind); }
            }

            // the parsed values are unused; parsing only rejects malformed numbers
            if (str_productId != null && !str_productId.equals("")) {
                // Integer.valueOf throws NumberFormatException on text such as "abc" or "12.5".
                // The exception leaves payForProduct before any map write or SDK call, while null
                // or "" skip the check.
                Integer.valueOf(str_productId);
            }

            // Defaulting to "" keeps the map key non-null. An order with no itemName stores its
            // price under "".
            if (str_productName == null) {
                str_productName = "";
            }

            if (str_productCount != null && !str_productCount.equals("")) {
                Integer.valueOf(str_productCount);
            }

            if (str_price != null && !str_price.equals("")) {
                // Float accepts "30", "30.0" or "3e1". The string stored below is kept unchanged,
                // not this parsed value.
                Float.valueOf(str_price);
            }

            if (str_serviceID != null && !str_serviceID.equals("")) {
                // serviceID must parse as an int, yet it is passed to the purchase flow as the
                // original string.
                Integer.valueOf(str_serviceID);
            }

            if (str_roleName == null) {
                str_roleName = "";
            }

            // Missing role data is sent to WGSDK as empty strings rather than null.
            if (str_roleId == null) {
                str_roleId = "";
            }

            if (str_roleLevel != null && !str_roleLevel.equals("")) {
                Integer.valueOf(str_roleLevel);
            }

            if (str_payCallBackUrl == null) {
                str_payCallBackUrl = "";
            }

            if (str_payCallBackUrl.equals(""))
            {
            }
            // The price is stored as the raw string. The consume callback compares exact strings,
            // so "30" stored here would not match the "30.0" case there.
            productPriceLocal.put(str_productName, str_price);

            Log.i("Purchase", "final_price is " + str_price);

            // The public key is set again before every purchase, from the secret PluginAgent
            // stored in initSDK.
            PluginAgent.wgsdk.setPublicKey(PluginAgent.wg_AppSecret);
            // A new callback is installed on each call, and it reads only the shared price map,
            // not this call's local variables.
            PluginAgent.wgsdk.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                // Does nothing; every report here waits for the consume result.
                @Override
                public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                }

                @Override
                public void onConsumeFinished(int responseCode, EventError error, PurchaseEx purchase) {
                    // A consume error is only logged; no Adjust event is sent for it.
                    if (error != null) {
                        //Failed to consume
                        Log.i("Purchase", "error ");
                    } else if (responseCode == BillingClient.BillingResponse.OK) {

                        // Returns null when no earlier payForProduct stored a price under this
                        // SKU, such as after a process restart. The equals calls below then run on
                        // null and throw NullPointerException.
                        String final_price = productPriceLocal.get(purchase.getSku());
                        Log.i("Purchase", "ok 1");
                        Log.i("Purchase", "ok price is " + final_price);

                        // Sent for every successful consume, whatever the price, and before the
                        // price-specific event.
                        AdjustEvent event1 = new AdjustEvent("66epyo");
                        Adjust.trackEvent(event1);

                        // Exact string match against 26 listed prices from "30.0" to "2990.0". For
                        // example, "60.0" sends event poer9w with revenue 60.0 TWD. A price
                        // outside the list gets only the general event above.
                        if (final_price.equals("30.0")) {
                            // pay 30 dollar success
                            AdjustEvent event = new AdjustEvent("fzoavj");
                            // Each branch's revenue equals the price it matched, always in TWD,
                            // with its own event token.
                            event.setRevenue(30.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 30");
                        } else if (final_price.equals("60.0")) {
                            // pay 60 dollar success
                            AdjustEvent event = new AdjustEvent("poer9w");
                            event.setRevenue(60.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 60");
                        } else if (final_price.equals("90.0")) {
                            // pay 90 dollar success
                            AdjustEvent event = new AdjustEvent("7d14mg");
                            event.setRevenue(90.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 90");
                        } else if (final_price.equals("120.0")) {
                            // pay 120 dollar success
                            AdjustEvent event = new AdjustEvent("xbu1jd");
                            event.setRevenue(120.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 120");
                        } else if (final_price.equals("150.0")) {
                            // pay 150 dollar success
                            AdjustEvent event = new AdjustEvent("uvzuqh");
                            event.setRevenue(150.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 150");
                        } else if (final_price.equals("180.0")) {
                            // pay 180 dollar success
                            AdjustEvent event = new AdjustEvent("gy8fib");
                            event.setRevenue(180.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 180");
                        } else if (final_price.equals("210.0")) {
                            // pay 210 dollar success
                            AdjustEvent event = new AdjustEvent("hvars8");
                            event.setRevenue(210.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 210");
                        } else if (final_price.equals("240.0")) {
                            // pay 240 dollar success
                            AdjustEvent event = new AdjustEvent("399m0l");
                            event.setRevenue(240.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 240");
                        } else if (final_price.equals("270.0")) {
                            // pay 270 dollar success
                            AdjustEvent event = new AdjustEvent("u4v3u7");
                            event.setRevenue(270.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 270");
                        } else if (final_price.equals("300.0")) {
                            // pay 300 dollar success
                            AdjustEvent event = new AdjustEvent("t2tav8");
                            // Between 300 and 2990 the listed prices are not evenly spaced, so a
                            // price such as "330.0" matches no branch.
                            event.setRevenue(300.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 300");
                        } else if (final_price.equals("360.0")) {
                            // pay 360 dollar success
                            AdjustEvent event = new AdjustEvent("34qj02");
                            event.setRevenue(360.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 360");
                        } else if (final_price.equals("390.0")) {
                            // pay 390 dollar success
                            AdjustEvent event = new AdjustEvent("m6rrbb");
                            event.setRevenue(390.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 390");
                        } else if (final_price.equals("450.0")) {
                            // pay 450 dollar success
                            AdjustEvent event = new AdjustEvent("s5xp1b");
                            event.setRevenue(450.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 450");
                        } else if (final_price.equals("590.0")) {
                            // pay 590 dollar success
                            AdjustEvent event = new AdjustEvent("o5wk1s");
                            event.setRevenue(590.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 590");
                        } else if (final_price.equals("660.0")) {
                            // pay 660 dollar success
                            AdjustEvent event = new AdjustEvent("owhrvt");
                            event.setRevenue(660.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 660");
                        } else if (final_price.equals("720.0")) {
                            // pay 720 dollar success
                            AdjustEvent event = new AdjustEvent("dukduv");
                            event.setRevenue(720.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 720");
                        } else if (final_price.equals("840.0")) {
                            // pay 840 dollar success
                            AdjustEvent event = new AdjustEvent("2sbtfd");
                            event.setRevenue(840.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 840");
                        } else if (final_price.equals("890.0")) {
                            // pay 890 dollar success
                            AdjustEvent event = new AdjustEvent("g8nx9c");
                            event.setRevenue(890.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 890");
                        } else if (final_price.equals("960.0")) {
                            // pay 960 dollar success
                            AdjustEvent event = new AdjustEvent("3bri4u");
                            event.setRevenue(960.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 960");
                        } else if (final_price.equals("990.0")) {
                            // pay 990 dollar success
                            AdjustEvent event = new AdjustEvent("kub33q");
                            event.setRevenue(990.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 990");
                        } else if (final_price.equals("1390.0")) {
                            // pay 1390 dollar success
                            AdjustEvent event = new AdjustEvent("h5dv84");
                            // Prices from "1390.0" up are matched the same way. Adding a new price
                            // tier means adding another branch with its own event token and
                            // amount.
                            event.setRevenue(1390.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 1390");
                        } else if (final_price.equals("1490.0")) {
                            // pay 1490 dollar success
                            AdjustEvent event = new AdjustEvent("ecue4h");
                            event.setRevenue(1490.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 1490");
                        } else if (final_price.equals("1590.0")) {
                            // pay 1590 dollar success
                            AdjustEvent event = new AdjustEvent("sy80zl");
                            event.setRevenue(1590.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 1590");
                        } else if (final_price.equals("1790.0")) {
                            // pay 1790 dollar success
                            AdjustEvent event = new AdjustEvent("vh5bkw");
                            event.setRevenue(1790.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 1790");
                        } else if (final_price.equals("2190.0")) {
                            // pay 2190 dollar success
                            AdjustEvent event = new AdjustEvent("7obtw9");
                            event.setRevenue(2190.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 2190");
                        } else if (final_price.equals("2990.0")) {
                            // pay 2990 dollar success
                            AdjustEvent event = new AdjustEvent("xi03tk");
                            // "2990.0" is the highest price with a revenue event.
                            event.setRevenue(2990.0, "TWD");
                            Adjust.trackEvent(event);
                            Log.i("Purchase", "AdjustEvent 2990");
                        }
                        // Logged after the chain whether or not a price branch matched.
                        Log.i("Purchase", "ok 2");
                    }
                }
            });

            // Only serviceID, role ID, role name and product name reach WGSDK. Price and item ID
            // reach analytics only through the map above.
            PluginAgent.wgsdk.initialPurchaseFlow(str_serviceID, str_roleId, str_roleName, str_productName);
        }
    }

    @Override
    public boolean isSupportFunction()
    {
        // Reports support unconditionally; there are no per-function checks here.
        return true;
    }
};
