/*
 * Sets a TabHost tab's indicator to a text label; the private constructor prevents instantiation.
 */
package com.solroto.feidan.utils;

import android.graphics.drawable.Drawable;
import android.widget.TabHost;

public class TabsUtil3 {
    private TabsUtil3(){
        
    }
    
    public static void setTabIndicator(TabHost.TabSpec tabSpec, String tabName, Drawable drawable) {
        tabSpec.setIndicator(tabName);
    }
}
