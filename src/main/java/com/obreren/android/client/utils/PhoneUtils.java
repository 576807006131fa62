package com.obreren.android.client.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.client.LuluLocationManager;

import javax.annotation.Nonnull;

public class PhoneUtils {
	public static final String TAG = PhoneUtils.class.getSimpleName();
	
	
	/**
	 * Returns true only when the number parses for the given region, has one of the listed types
	 * and also passes isValidNumber. A parse failure is logged and gives false.
	 */
	public static boolean isValidMobile(@Nonnull PhoneNumberUtil phoneUtil, 
			@Nonnull String numberToParse, @Nonnull String countryCode) {
		try {
			// The parameters should not be null!
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(numberToParse, countryCode);
			if (phoneNumber != null) {
				PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phoneNumber);
				switch (numberType) {
				case MOBILE:
				case FIXED_LINE:
				case VOIP:
				case PERSONAL_NUMBER:
				case PAGER:
				case FIXED_LINE_OR_MOBILE:
				case UNKNOWN:
					return phoneUtil.isValidNumber(phoneNumber);
				default:// Just got the breaks over "not ok" types
					return false;
				}
			}
		} catch (NumberParseException e) {
			LogUtils.log(Log.DEBUG, TAG, "NumberParseException when parsing mobile " + numberToParse);
		}
		return false;
	}

	/**
	 * Get the country prefix (+39) for a specified country code
	 * @param isoCountryCode the ISO (3166-1 alpha-2) code
	 * @return the phone country prefix or void String "" if not found
	 */
	public static String getCountryPrefix(String isoCountryCode) {
		// getCountryCodeForRegion returns 0 for an unknown region, so 0 maps to the empty prefix.
		// "IT" gives 39, hence "+39".
		int countryCode = 0;
		String prefix = "";
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			countryCode = phoneUtil.getCountryCodeForRegion(isoCountryCode);
			if (countryCode != 0) {
				prefix = "+" + countryCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prefix;
	}
	
	/**
	 * Try to fix a phone number read from Contact List:
	 * - trim country prefix digits: 0039 -> +39
	 * - add Italy prefix: 3479 -> +393479
	 * Notice: all it returns is the new phone number WITH prefix. No checks on it.
	 * @param contactNumber
	 * @return the fixed phone number or null if something is wrong
	 */
	public static String fixNumber(String contactNumber) {
		// The region may be null when no source yields one. Numbers not starting with "+" then
		// come back null.
		String ISO_PREFIX = getCountryCode();
		return fixNumber(contactNumber, ISO_PREFIX);
		
	}
	
	/**
	 * Try to fix a phone number read from Contact List:
	 * - trim country prefix digits: 0039 -> +39
	 * - add Italy prefix: 3479 -> +393479
	 * Notice: all it returns is the new phone number WITH prefix. No checks on it.
	 * @param contactNumber
	 * @param ISO_PREFIX the phone number ISO country code (e.g. "IT")
	 * @return the fixed phone number or null if something is wrong
	 */
	public static String fixNumber(String contactNumber, String ISO_PREFIX) {
	
		// contactNumber must not be null. The "#" check runs on the raw text, before any cleanup.
		if (contactNumber.startsWith("#")) {
			// Codice promozionale o altro, non un numero
			return null;
		}
		
		// Keeps digits and any "+", wherever it sits, so "(347) 912-34" becomes "34791234".
		final String sanitizedNumber = contactNumber.replaceAll("[^0-9+]", "");
		
		String fixedNumber;
		// A leading "+" skips the length check and parsing, so such numbers come back unverified.
		if (!sanitizedNumber.startsWith("+")) {
			
			if (sanitizedNumber.length() < 7) {
				// Numero non valido, deve avere almeno tot cifre
				return null;
			}
			
			// just got the ISO country prefix code ("it")
			if (ISO_PREFIX == null) {
				return null;
			}
			
			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				
				// E164 format is + countryCode + subscriberNumber
				fixedNumber = phoneUtil.format(phoneUtil.parse(sanitizedNumber, ISO_PREFIX),
						PhoneNumberUtil.PhoneNumberFormat.E164);
				
				fixedNumber = fixedNumber.replaceAll("[^0-9+]", "");
			} catch (NumberParseException e) {
				e.printStackTrace();
				
				return null;
			}
			
		} else {
			fixedNumber = sanitizedNumber;
		}
		
		return fixedNumber;
	}

	/**
	 * Try to retrieve the country code of the user using several techniques.
	 * @return the country code (two-chars ISO 3166-1 alpha-2) of the user.
	 */
	public static String getCountryCode() {
		// Sources are tried in order: SIM, network, then reverse geocoding of the current
		// location. The first non-blank code wins, trimmed and uppercased like "IT".
		Context context = LuluApplication.get();
		
		TelephonyManager manager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String countryCode = null;

		if (manager != null) {
	        countryCode = manager.getSimCountryIso();
	        if (countryCode != null && countryCode.trim().length() > 0) {
	            countryCode = countryCode.trim().toUpperCase();
	            return countryCode;
	        }
	        countryCode = manager.getNetworkCountryIso();
	        if (countryCode != null && countryCode.trim().length() > 0) {
	            countryCode = countryCode.trim().toUpperCase();
	            return countryCode;
	        }
	    }
		
		try {
			// Any failure here, such as get(0) finding no address, is caught. The result is then
			// whatever the telephony lookups left, which is null or blank.
			LocationModel currentLocation = LuluLocationManager.get().getCurrentLocationModel();
			
			Geocoder geo = new Geocoder(context);
			Address address = geo.getFromLocation(
					currentLocation.getLatitudeDouble(), 
					currentLocation.getLongitudeDouble(), 
					1).get(0);
			
			countryCode = address.getCountryCode();
	        if (countryCode != null && countryCode.trim().length() > 0) {
	            countryCode = countryCode.trim().toUpperCase();
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return countryCode;
	}
	
	
}
