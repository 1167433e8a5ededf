/*
 * Stand-in for Tapjoy's TJCVirtualGoods: only the listener that receives downloaded store items.
 */
package com.tapjoy;

public class TJCVirtualGoods {

    public interface TapjoyDownloadListener {
        void onDownLoad(VGStoreItem downloadItem);
    }
}
