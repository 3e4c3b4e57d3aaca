// Stand-in for Google Mobile Ads SDK (AdMob) InitializationStatus: the adapter states handed to the initialisation callback.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
