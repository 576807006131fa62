/*
 * Keeps one process-wide best known location. initialize gets the system LocationManager and
 * selects a provider: the best enabled one matching coarse, medium-power criteria, or the passive
 * provider when none matches. Passive updates are always registered alongside it. Every fix
 * arriving through the LocationListener callbacks goes through setCurrentLocation. That method
 * stores the fix and notifies the registered listener only when the fix time differs from the
 * previous fix by at least 15 minutes. Enabling or disabling a provider re-runs the selection.
 */
package com.obreren.android.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LocationModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Lulu Location Service. Requires ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION
 * permissions to work properly.
 * 
 */
@ThreadSafe
public enum LuluLocationManager implements LocationListener {
    /**
     * The enum constant is the single instance, created once when the enum class initializes.
     */
    INSTANCE;

    /**
     * Callback for current location changes.
     */
    public interface OnCurrentLocationListener {
        void onCurrentLocationChanged(@Nonnull final LocationModel location);
    }

    /**
     * Used both to pick the best provider and for single update requests: coarse accuracy, medium
     * power, no altitude, speed or bearing, no cost.
     */
    private static final Criteria DEFAULT_CRITERIA;
    static {
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        DEFAULT_CRITERIA = criteria;
    }

    /**
     * The minimum time notifications will be sent by a non-passive location
     * provider when the provider is actively
     * updating its location (which is most of the time that location services
     * are used)
     */
    private static final int ACTIVE_MIN_TIME = 1000 * 60 * 15; // 0.25 hours
    /**
     * The minimum distance to move for providers that are actively updating
     * location
     */
    private static final float ACTIVE_MIN_DIST = 1000; // 1Km

    /**
     * Passive updates use 60,000 ms and 100 m, finer than the active 900,000 ms and 1000 m,
     * because the passive provider only passes on fixes that other requests produce.
     */
    private static final int PASSIVE_MIN_TIME = 1000 * 60 * 1; // 1 Minute
    private static final int PASSIVE_MIN_DIST = 100; // 100 meters

    private static final String TAG = LuluLocationManager.class.getSimpleName();

    /**
     * The android.location.LocationManager service
     */
    @GuardedBy("this")
    private volatile LocationManager mLocationManager;

    /**
     * The location provider that is used for GPS position triangulation
     */
    @GuardedBy("this")
    private volatile String mCurrentProvider;

    /**
     * Holds the last (best known) location.
     */
    @CheckForNull
    @GuardedBy("this")
    private volatile Location mCurrentLocation;

    /**
     * Current location callback
     */
    @CheckForNull
    @GuardedBy("this")
    private volatile OnCurrentLocationListener mCurrentLocationListener;

    public static LuluLocationManager get() {
        return INSTANCE;
    }

    /**
     * Must run before any method that uses mLocationManager. If the system service is null,
     * nothing is registered, no fix is stored and no provider callbacks will arrive.
     */
    public synchronized void initialize(@Nonnull LuluApplication application) {
        mLocationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            LogUtils.log(Log.WARN, TAG,
                    "Null location manager!");
            return;
        }
        selectLocationProviders();

        // mCurrentLocation is still null here when the chosen provider had no last known fix.
        LogUtils.log(Log.DEBUG, TAG,
                "Location manager initialized, last known location: " + mCurrentLocation);
    }

    /**
     * Sets the callback to execute when the location changes
     * 
     * @param locationListener The callback
     */
    public void setOnCurrentLocationListener(@Nullable final OnCurrentLocationListener locationListener) {
        // Not synchronized; the volatile write makes the new callback visible to the thread
        // delivering fixes. Passing null stops notifications.
        mCurrentLocationListener = locationListener;
    }

    @CheckForNull
    public Location getCurrentLocation() {
        if (mCurrentLocation != null) {
            // Returns a copy, so callers cannot change the stored fix.
            return new Location(mCurrentLocation);
        } else {
            return null;
        }
    }

    @CheckForNull
    public LocationModel getCurrentLocationModel() {
        return LocationModel.fromLocation(mCurrentLocation);
    }

    private void selectLocationProviders() {
        // The true argument limits the choice to enabled providers; when none matches, the result
        // is null and the passive provider is used.
        String provider = mLocationManager.getBestProvider(DEFAULT_CRITERIA, true);
        if (provider == null)
            provider = LocationManager.PASSIVE_PROVIDER;
        mCurrentProvider = provider;

        // Passive updates are registered on every selection, so fixes still arrive while the
        // chosen provider is passive or its registration fails.
        registerPassiveProviderUpdates();
        registerProviderUpdates(provider);

        // getLastKnownLocation throws IllegalArgumentException for an unknown provider; that is
        // logged and the current location is kept. A null result is ignored by setCurrentLocation.
        try {
            setCurrentLocation(mLocationManager
                    .getLastKnownLocation(provider));
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Register passive Location manager updates with LocationListener
     */
    private void registerPassiveProviderUpdates() {
        // Failures are only logged and do not reach initialize. RuntimeException also covers
        // SecurityException when location permission is missing.
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    PASSIVE_MIN_TIME,
                    PASSIVE_MIN_DIST,
                    this);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Register Location manager updates with LocationListener
     * 
     * @param provider the provider name
     */
    private void registerProviderUpdates(@Nonnull String provider) {
        // The passive provider is already registered by registerPassiveProviderUpdates, so
        // registering it again here is skipped.
        if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
            // Passive Location Manager is always on
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(
                    provider,
                    ACTIVE_MIN_TIME,
                    ACTIVE_MIN_DIST,
                    this);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void requestSingleUpdate() {
        try {
            // Asks for one fix matching DEFAULT_CRITERIA, delivered to this listener; a null
            // looper means the calling thread's Looper delivers it.
            mLocationManager.requestSingleUpdate(DEFAULT_CRITERIA, this, null);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (NullPointerException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Null fixes are ignored; every other fix replaces the stored one regardless of accuracy.
     * Example: with a previous fix at time T, a fix at T + 10 min is stored silently and one at T
     * + 15 min notifies. With no previous fix, the comparison is against 0, so the first real fix
     * notifies.
     */
    private void setCurrentLocation(@CheckForNull Location location) {
        if (location != null) {
            final Location lastLocation = mCurrentLocation;
            mCurrentLocation = location;

            if (Math.abs(((lastLocation != null ? lastLocation.getTime() : 0L) - location
                    .getTime())) >= ACTIVE_MIN_TIME) {
                final LocationModel luluLocation = LocationModel.fromLocation(location);
                // The listener is read into a local once, so a concurrent set to null between the
                // check and the call cannot cause a NullPointerException.
                final OnCurrentLocationListener listener = mCurrentLocationListener;
                if (listener != null)
                    listener.onCurrentLocationChanged(luluLocation);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // A newly enabled provider other than the current one triggers a new selection, which may
        // pick it.
        if (provider != null && !provider.equals(mCurrentProvider)) {
            selectLocationProviders();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the loss of the current provider matters; selection then falls back to passive if
        // no other matching provider is enabled.
        if (provider != null && provider.equals(mCurrentProvider)) {
            mCurrentProvider = null;
            selectLocationProviders();
        }
    }

}
