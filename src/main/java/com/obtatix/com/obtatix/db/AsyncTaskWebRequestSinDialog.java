package com.obtatix.com.obtatix.db;

import android.content.Context;

/**
 * AsyncTaskWebRequest without the progress dialog, for callers that hold no Activity.
 */
public class AsyncTaskWebRequestSinDialog extends AsyncTaskWebRequest {

    public AsyncTaskWebRequestSinDialog(Context prContext) {
        super(prContext, false);
    }
}
