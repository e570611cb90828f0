package com.quarilor.consumer_android.Utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location fix with its address, handed to a LonLatListener on the main thread. Only a
 * successful fix is handed on, and answered() follows either way; the client stops after the
 * first answer.
 */
public class AMapLocUtils {

    public void getLonLat(Context context, final LonLatListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                client.onDestroy();
                if (location != null && location.getErrorCode() == 0) {
                    listener.getLonLat(location);
                }
                listener.answered();
            }
        });
        client.startLocation();
    }

    public interface LonLatListener {
        void getLonLat(AMapLocation location);

        /** Called after each answer, a fix or a failure; does nothing unless overridden. */
        default void answered() {
        }
    }
}
