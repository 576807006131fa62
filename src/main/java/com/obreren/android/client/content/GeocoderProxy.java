package com.obreren.android.client.content;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.github.obreren.droid_utils.cache.CacheMemoizer;
import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.cache.ModelDiskCache;
import com.github.obreren.droid_utils.content.AbstractContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LocationExtendedModel;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.client.LuluLocationManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Custom proxy object for reverse geocoding of locations.
 */
@ThreadSafe
public final class GeocoderProxy extends AbstractContentProxy implements ContentProxy,
LuluLocationManager.OnCurrentLocationListener {

	private static final String TAG = GeocoderProxy.class.getSimpleName();

	@Nonnull
	private final LuluLocationManager mLocationManager;

	@Nonnull
	private final CacheMemoizer<String, LocationExtendedModel> mGeocodingMemoizer;

	@CheckForNull
	private final ModelDiskCache<LocationExtendedModel> mGeocodingDisk;

	/**
	 * Registers itself as the location listener, so each new proxy instance replaces the previous
	 * listener. If the disk cache cannot be created, the proxy runs on the in-memory memoizer
	 * alone.
	 */
	public GeocoderProxy() {
		super();
		mLocationManager = LuluLocationManager.get();
		mLocationManager.setOnCurrentLocationListener(this);
		// The memoizer holds a single entry: the most recently geocoded location.
		mGeocodingMemoizer = new CacheMemoizer<String, LocationExtendedModel>(1);

		ModelDiskCache<LocationExtendedModel> geoDiskCache = null;
		try {
			geoDiskCache = new ModelDiskCache<LocationExtendedModel>(
					LuluApplication.get(), "geo", LocationExtendedModel.class);
		} catch (IOException e) {
			LogUtils.log(Log.ERROR, TAG, "Unable to create disk cache for "
					+ GeocoderProxy.class.getSimpleName());
		}
		mGeocodingDisk = geoDiskCache;
	}

	/**
	 * Get a {@link LocationExtendedModel} holding the name of the location
	 * described by the given coordinates
	 * 
	 * @param location
	 *            the coordinates to reverse geocode
	 * @return a {@link LocationExtendedModel} or null if this location cannot
	 *         be reverse geocoded
	 */
	@CheckForNull
	public LocationExtendedModel getReverseGeocoding(@Nonnull LocationModel location) {
		// Locations without coordinates return null without calling the geocoder.
		if (location.hasCoordinates()) {
			// The hash is the key for both the memoizer and the disk cache.
			String hash = location.hash();
			try {
				// the loader also stores the result into the disk cache
				return mGeocodingMemoizer.execute(hash, new LocationNameLoader(location));
			} catch (Exception e) {
				LogUtils.logExceptionMessage(TAG, "Reverse geocoding failed", e);
			}
		}
		return null;
	}

	/**
	 * Runs geocoding at low priority off the calling thread. The tracking tool is updated on the
	 * UI thread, and only when a name was resolved.
	 */
	@Override
	public void onCurrentLocationChanged(final @Nonnull LocationModel location) {
		// Reverse geocode the new current location and update the tracking
		// location with the resolved location name
		executeLowPriority(new Runnable()  {
			@Override
			public void run() {
				final String locationName =
						getCurrentLocationName(location);
				if (locationName != null) {
					LogUtils.log(Log.DEBUG, TAG,
							"Updating reverse geocoded trackActivityFeedAction location");
					LuluApplication.getUiThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							LuluApplication.get().getLuluTrackingTool()
							.updateUserLocation(locationName);
						}
					});
				}
			}
		});
	}

	/**
	 * Reverse geocodes the current location known by the location manager.
	 * Do never call this from the UI thread
	 * 
	 * @return the location name of the current position, or null
	 */
	@CheckForNull
	public String getCurrentLocationName() {
		final LocationModel locationModel = mLocationManager.getCurrentLocationModel();
		return (locationModel != null) ? getCurrentLocationName(locationModel) : null;
	}

	/**
	 * Try to reverse-geocode the given coordinates
	 * 
	 * @param locationModel
	 *            the location model
	 * @return the name of the location, possibly null if not able to reverse
	 *         geocode the given coordinates
	 */
	@CheckForNull
	private String getCurrentLocationName(@Nonnull LocationModel locationModel) {
		LogUtils.log(Log.DEBUG, TAG, "Current location: " + locationModel);
		String locationName = null;
		LocationExtendedModel locationExt = getReverseGeocoding(locationModel);
		if (locationExt != null) {
			locationName = locationExt.getLocationName();
			LogUtils.log(Log.DEBUG, TAG, "Reverse geocoding current location: "
					+ locationName);
		} else {
			LogUtils.log(Log.WARN, TAG, "Cannot reverse geocode current location");
		}
		return locationName;
	}

	@Override
	public void clearMemoryCache() {
		mGeocodingMemoizer.clear();
	}

	@Override
	public void scheduleClearDiskCache() {
		if (mGeocodingDisk != null) {
			mGeocodingDisk.clear();
		}
	}

	@Override
	public void clearDiskCache(final DiskCache.DiskCacheClearMode mode) {
		if (mGeocodingDisk != null) {
			mGeocodingDisk.clear(mode);
		}
	}

	/**
	 * Convert a location object to an address, in a synchronous manner.
	 * @param location LocationModel to convert
	 * @return A valid Address object, or null if an error occur during
	 *         geocoding (e.g.: missing network connection)
	 */
	@CheckForNull
	private static Address getAddressFromLocation(@Nonnull LocationModel location) {
		double latitude = location.getLatitudeDouble();
		double longitude = location.getLongitudeDouble();
		// (0.0, 0.0) is treated as "no position" and never geocoded. Either coordinate on its own
		// may still be zero.
		if (latitude != 0.0 || longitude != 0.0) {
			Geocoder myLocation = new Geocoder(LuluApplication.get());
			List<Address> addrs = null;
			try {
				// Asks for at most one address; only the first is used.
				addrs = myLocation.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				LogUtils.logException(e);
				return null;
			}
			if (addrs != null && addrs.size() > 0) {
				return addrs.get(0);
			}
		}
		return null;
	}

	/**
	 * Task of reverse geocoding a location
	 */
	private class LocationNameLoader implements Callable<LocationExtendedModel> {
		@Nonnull
		private final LocationModel mLocation;

		public LocationNameLoader(@Nonnull LocationModel location) {
			mLocation = location;
		}
		@Override
		public LocationExtendedModel call() throws Exception {
			LocationExtendedModel locationModel = null;
			String hash = mLocation.hash();
			if (mGeocodingDisk != null) {
				locationModel = mGeocodingDisk.get(hash);
				if (locationModel != null) {
					return locationModel;
				}
			}
			Address address = getAddressFromLocation(mLocation);
			if (address != null) {
				String locationName = address.getLocality();
				if (locationName != null) {
					locationModel = new LocationExtendedModel(mLocation, locationName);
					if (mGeocodingDisk != null) {
						mGeocodingDisk.put(hash, locationModel);
					}
					return locationModel;
				}
			}
			return null;
		}
	}
}
