/*
 * Runs a self-rescheduling Runnable on a main-thread Handler. It asks LocationFacade for a
 * position, reports the coordinates through UserRequests, and then queues itself again. The
 * service only starts and stops that loop, and it cannot be bound.
 */
package com.belnevik.danjuan.core.location;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.LocationInfo;

/**
 * While the user is logged in, uploads the device position now and then every ten minutes, so
 * nearby people can find them.
 */
public class LocationPeriodUpdateService extends Service {

    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    private static final long PERIOD = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>() {
                @Override
                public void onSuccess(LocationInfo location) {
                    UserRequests.reportLocation(location.longitude, location.latitude, null);
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            // Rescheduling happens right after asking, not after the answer arrives. A slow fix
            // therefore does not stretch the interval, and a failed one is simply skipped.
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first means repeated start commands restart a single loop
        // rather than running two side by side.
        handler.removeCallbacks(update);
        handler.post(update);
        // With START_STICKY the system may recreate the service after killing it, and
        // onStartCommand then starts the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops future runs. A location request already in progress can still report once.
        handler.removeCallbacks(update);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
