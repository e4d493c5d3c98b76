package com.obtatix.micampus;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Each tab's content is an empty view: Main_Activity puts the tab's fragment in realtabcontent.
 */
public class TabContent implements TabHost.TabContentFactory {

    private final Context context;

    public TabContent(Context prContext) {
        this.context = prContext;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
