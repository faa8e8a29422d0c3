/*
 * Hands the app to the channel SDK as soon as the base context attaches, which is before the
 * Application's onCreate runs.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Application;
import android.content.Context;

import com.brivivia.sdk.api.BTGoSDK;

public class BTGOApplication extends Application {

    public BTGOApplication() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BTGoSDK.attachBaseContext(this);
    }

    public BTGOApplication(int i) {
    }
}
