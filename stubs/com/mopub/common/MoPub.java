// Stand-in for the MoPub ads SDK, which is not rebuilt here: initialisation reports finished at
// once and nothing else happens.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    public static void onDestroy(Activity activity) {
    }
}
