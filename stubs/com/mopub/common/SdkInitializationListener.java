// Stand-in for the MoPub ads SDK: told when the SDK has finished initialising.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
