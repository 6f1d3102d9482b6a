/*
 * Gets a device position from the platform LocationManager and turns it into a LocationInfo with
 * geocoder place names. It also forwards nearby-place searches to the app server. A single static
 * Provider remembers the last converted position. requestLocation either answers synchronously
 * from the newest cached fix or registers a one-shot listener on the main looper. Both paths go
 * through toLocationInfo, which updates lastLocation. searchPoi passes the server's status code
 * and message to the caller unchanged.
 */
package com.belnevik.danjuan.core.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.lbs.PoiSearchRequest;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.PoiSearchResponse;
import com.belnevik.danjuan.util.AppContextHolder;

import java.util.List;
import java.util.Locale;

/**
 * 定位: the device position from Android's location service, with the place names the geocoder
 * knows for it.
 */
public class LocationFacade {

    /**
     * Shared by every caller, so lastLocation holds whichever conversion ran most recently, for
     * any caller.
     */
    private static final Provider provider = new Provider();

    public static Provider getProvider() {
        return provider;
    }

    /**
     * Lint's missing-permission check is silenced here, so callers must make sure location
     * permission is granted before requestLocation runs.
     */
    @SuppressLint("MissingPermission")
    public static class Provider {

        /**
         * Null until a position has been converted at least once.
         */
        private LocationInfo lastLocation;

        public LocationInfo getLastLocation() {
            return lastLocation;
        }

        /**
         * Answers at once from the freshest known position, else waits for the next fix of a
         * working provider. No provider at all is an error (-1).
         */
        public void requestLocation(final Callback<LocationInfo> callback) {
            final LocationManager manager = (LocationManager) AppContextHolder.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only enabled providers. A missing location service is
            // treated the same as having no provider.
            List<String> providers = manager == null ? null : manager.getProviders(true);
            if (providers == null || providers.isEmpty()) {
                callback.onError(-1, "定位失败");
                return;
            }
            for (String name : providers) {
                Location location = manager.getLastKnownLocation(name);
                // Keeps the fix with the largest timestamp across providers; for example, a fix
                // with time 5000 beats one with 3000. Accuracy is not compared.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                // On this path the callback runs synchronously on the caller's thread, before
                // requestLocation returns.
                callback.onSuccess(toLocationInfo(best));
                return;
            }
            // Only the first enabled provider in getProviders order is asked for a fresh fix. The
            // listener is delivered on the main looper.
            manager.requestSingleUpdate(providers.get(0), new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onSuccess(toLocationInfo(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Only disabling the asked provider reports an error. If that provider stays
                    // enabled and never produces a fix, the callback is not called at all.
                    callback.onError(-1, "定位失败");
                }
            }, Looper.getMainLooper());
        }

        /**
         * Places within radius metres of the point, asked from the app server; pageIndex counts
         * from 0.
         */
        public void searchPoi(double longitude, double latitude, int radius, int pageIndex, int pageSize,
                              final Callback<PoiSearchResponse> callback) {
            // Copies the arguments into the request unchanged. The radius and the page size are
            // not checked here.
            PoiSearchRequest request = new PoiSearchRequest();
            request.lng = longitude;
            request.lat = latitude;
            request.radius = radius;
            request.pageIndex = pageIndex;
            request.pageSize = pageSize;
            request.setCallback(new ApiCallback<PoiSearchResponse>() {
                @Override
                public void onSuccess(ApiRequest<PoiSearchResponse> apiRequest, PoiSearchResponse response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    callback.onError(statusCode, errorMessage);
                }
            });
            // The reply arrives asynchronously through the ApiCallback above, which maps it
            // one-to-one onto the caller's Callback.
            request.executeAsync();
        }

        /**
         * Copies the numeric fields first. It then blocks on a Geocoder lookup for a single
         * address, which can take a while on the calling thread.
         */
        private LocationInfo toLocationInfo(Location location) {
            LocationInfo info = new LocationInfo();
            info.latitude = location.getLatitude();
            info.longitude = location.getLongitude();
            info.altitude = location.getAltitude();
            info.bearing = location.getBearing();
            info.accuracy = location.getAccuracy();
            // A geocoder failure, or no address found, leaves every place-name field null but
            // still returns the coordinates.
            try {
                List<Address> addresses = new Geocoder(AppContextHolder.getContext(), Locale.CHINA)
                        .getFromLocation(info.latitude, info.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    info.country = address.getCountryName();
                    info.province = address.getAdminArea();
                    info.city = address.getLocality();
                    info.district = address.getSubLocality();
                    info.street = address.getThoroughfare();
                    info.number = address.getSubThoroughfare();
                    info.poiName = address.getFeatureName();
                    info.address = address.getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Updated even when geocoding failed, so the cached value may lack place names.
            lastLocation = info;
            return info;
        }
    }
}
