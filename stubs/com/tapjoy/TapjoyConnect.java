/*
 * Stand-in for Tapjoy's TapjoyConnect, the store service: it answers unpaid. Its one instance
 * owns no items unless a test's own call adds some to getPurchasedItems(); the store screen
 * opens nothing.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;

public class TapjoyConnect {
    private static final TapjoyConnect instance = new TapjoyConnect();

    private final ArrayList<VGStoreItem> purchasedItems = new ArrayList<VGStoreItem>();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserDefinedColor(int color) {
    }

    /** The items owned by this user. */
    public ArrayList<VGStoreItem> getPurchasedItems() {
        return purchasedItems;
    }

    /** Hands each owned item to the listener. */
    public void checkForVirtualGoods(TJCVirtualGoods.TapjoyDownloadListener listener) {
        // Calls the listener at once on the caller's thread, whereas Tapjoy's client first fetches
        // purchases over the network.
        for (VGStoreItem item : purchasedItems) {
            listener.onDownLoad(item);
        }
    }

    /** Would open the store screen; nothing can be bought here, so nothing opens. */
    public void showVirtualGoods(TJCVirtualGoods.TapjoyDownloadListener listener) {
    }
}
