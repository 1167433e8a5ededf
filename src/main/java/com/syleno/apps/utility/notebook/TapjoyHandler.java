/*
 * Applies Tapjoy virtual-goods purchases by writing into shared Constants fields: the notebook
 * limit and the cover unlock flags, which StartActivity.addNotebook reads when it builds its
 * dialogs. One lazily created instance acts as the download listener. checkPurchases applies items
 * already owned at startup, and onDownLoad applies new ones as they arrive. The store opens from
 * the button addVendButton builds or from the shared dialogClick listener. Calls through
 * getTapjoyConnectInstance expect requestTapjoyConnect to have run first, as
 * StartActivity.onCreate does.
 */
package com.syleno.apps.utility.notebook;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.tapjoy.TJCVirtualGoods;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.VGStoreItem;

import java.util.ArrayList;

public class TapjoyHandler implements TJCVirtualGoods.TapjoyDownloadListener
{
    /**
     * Shared yes-button handler for purchase prompts. It passes the singleton as listener, so
     * getInstance must have been called before it fires.
     */
    public static DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        	TapjoyConnect tjInstance = TapjoyConnect.getTapjoyConnectInstance();
        	tjInstance.setUserDefinedColor(0xFF000000);
        	tjInstance.checkForVirtualGoods(_instance);
        	tjInstance.showVirtualGoods(_instance);
        }
    };
    
    private static TapjoyHandler _instance;
     
    /**
     * Called for each downloaded store item. Additional Notebooks sets the limit to five per pack
     * owned (2 owned gives 10), and each cover pack flags every cover index it lists as unlocked.
     */
    public void onDownLoad(VGStoreItem downloadItem)
    {
        String itemName = downloadItem.getName();
        
        if (itemName.compareTo("Additional Notebooks") == 0)
            Constants.MAX_NOTEBOOKS = downloadItem.getNumberOwned() * 5;
        else if (itemName.compareTo("Cover Pack 1") == 0)
            for (int i=0;i<Constants.COVER_PACK_1.length;++i)
                Constants.COVER_IS_UNLOCKED[Constants.COVER_PACK_1[i]] = true;
        else if (itemName.compareTo("Cover Pack 2") == 0)
            for (int i=0;i<Constants.COVER_PACK_2.length;++i)
                Constants.COVER_IS_UNLOCKED[Constants.COVER_PACK_2[i]] = true;
    }
     
    /**
     * Created on first call and reused afterwards, so the store listener and the onCreate checks
     * share one object.
     */
    public static TapjoyHandler getInstance(){
        if(_instance == null){
            _instance = new TapjoyHandler();
        }
         
        return _instance;   
    }
    
    public void init(Context context){
        
        TapjoyConnect.requestTapjoyConnect(context, "YOUR_TAPJOY_APP_ID", 
                "YOUR_TAPJOY_SECRET_KEY");        
    }
    
    /**
     * Returns a button that is not yet attached; the caller sizes and places it, as
     * StartActivity.onCreate does.
     */
    public Button addVendButton(Context context)
    {
    	final TapjoyHandler handler = this;
    	final TapjoyConnect tjInstance = TapjoyConnect.getTapjoyConnectInstance();
        Button btn_vend = new Button(context);
        btn_vend.setBackgroundResource(R.drawable.ic_cart);
        btn_vend.setText("Buy");
        btn_vend.setTextSize(8);
        btn_vend.setPadding(0, 0, 0, 0);
        btn_vend.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    	tjInstance.setUserDefinedColor(0xFF000000);
                    	tjInstance.checkForVirtualGoods(handler);
                    	tjInstance.showVirtualGoods(handler);
                    }
                }
        );
        return btn_vend;
    }
    
    /**
     * Uses the same name mapping as onDownLoad, applied to everything already bought; items with
     * other names are ignored.
     */
    public void checkPurchases()
    {
    	TapjoyConnect tjInstance = TapjoyConnect.getTapjoyConnectInstance(); 
        ArrayList<VGStoreItem> purchasedItems = tjInstance.getPurchasedItems();

        for (int i=0; i<purchasedItems.size(); ++i)
    	{
    		VGStoreItem item = purchasedItems.get(i);
    		String itemName = item.getName();
        
        	if (itemName.compareTo("Additional Notebooks") == 0)
            	Constants.MAX_NOTEBOOKS = item.getNumberOwned() * 5;
        	else if (itemName.compareTo("Cover Pack 1") == 0)
            	for (int j=0;j<Constants.COVER_PACK_1.length;++j)
                	Constants.COVER_IS_UNLOCKED[Constants.COVER_PACK_1[j]] = true;
        	else if (itemName.compareTo("Cover Pack 2") == 0)
            	for (int j=0;j<Constants.COVER_PACK_2.length;++j)
                	Constants.COVER_IS_UNLOCKED[Constants.COVER_PACK_2[j]] = true;
    	}
    }
}
