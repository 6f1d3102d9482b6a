/*
 * Drives the nearby-people flow end to end under Robolectric. A simulated GPS fix goes into the
 * shadow location manager. Registering one user is expected to queue the location upload service,
 * which the code then runs by hand until the stub server holds that user's location. A second user
 * then registers and opens the nearby screen. The fix has to be in place before the service runs,
 * and the service is destroyed before the second registration.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.location.LocationPeriodUpdateService;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ServerState;

/**
 * The login starts the position upload service, which reports the position from the
 * device's location provider; another user then finds that user among the people nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyUserTest {

    /**
     * Enables the GPS provider on the shadow LocationManager, then pushes one fix stamped with the
     * current time, so code that later reads that provider gets these coordinates.
     */
    private static void setPosition(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void uploadedPositionMakesTheUserShowUpNearby() {
        AppTestSupport.server();
        setPosition(23.1351, 113.2651);
        long bob = FriendTestSupport.register("nb-bob", "Bob");
        // Robolectric only records startService calls and never runs the service, so the recorded
        // intent is checked first and the service is then built and started explicitly.
        assertEquals(LocationPeriodUpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // create() followed by startCommand(0, 1) runs the service lifecycle on the main thread,
        // with flags 0 and start id 1.
        ServiceController<LocationPeriodUpdateService> service =
                Robolectric.buildService(LocationPeriodUpdateService.class).create().startCommand(0, 1);
        // The upload is asynchronous, so this polls until the stub server reports a location for
        // Bob.
        waitFor(() -> ServerState.hasLocation(bob));

        // Bob's service is torn down before the session moves to Ann.
        service.destroy();
        FriendTestSupport.register("nb-ann", "Ann");

        // Ann's screen is expected to hold exactly one row, Bob's, because his was the only
        // location service that was actually run.
        NearbyUserActivity nearby = Robolectric.buildActivity(NearbyUserActivity.class).setup().get();
        ListView rows = nearby.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Bob", ((UserRelation) rows.getAdapter().getItem(0)).getNickname());
    }
}
