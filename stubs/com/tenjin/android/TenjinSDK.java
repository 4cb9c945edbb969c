// Stand-in for Tenjin's attribution SDK, which no registry here serves: it records the settings and
// the connects that the app makes, and reports nothing anywhere.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    public enum AppStoreType { googleplay }

    private static TenjinSDK instance;

    private final String apiKey;
    private AppStoreType appStore;
    private int connects;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void connect() {
        connects++;
    }
}
