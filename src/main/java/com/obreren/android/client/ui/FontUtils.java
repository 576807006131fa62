/*
 * Maps weight names to Typeface objects and caches them per name in a shared static map. A string
 * goes through FontWeight.from to an enum constant, and the enum overload then builds the typeface
 * and stores it under that constant's value. Later string lookups for the same name return the
 * stored instance. Four weights load bundled font assets through the application's asset manager;
 * the other four use the system sans-serif family with a style.
 */
package com.obreren.android.client.ui;

import android.graphics.Typeface;

import com.obreren.android.LuluApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to load correctly roboto typefaces
 */
public class FontUtils {
	
	/**
	 * Typefaces already created, keyed by their {@link FontWeight} value
	 */
	private static Map<String, Typeface> typefaceMap = new HashMap<String, Typeface>();

	private FontUtils() {
		// static utility class, not to be instantiated
	}
	
	/**
	 * Each constant carries the lowercase string that callers pass in and that also serves as the
	 * cache key.
	 */
	public enum FontWeight {
		THIN("thin"),
		LIGHT("light"),
		REGULAR("regular"),
		MEDIUM("medium"),
		LIGHT_ITALIC("light_italic"),
		ITALIC("italic"),
		MEDIUM_ITALIC("medium_italic"),
		CONDENSED_BOLD("condensed_bold");
		
		private String fontWeight;
		
		private FontWeight(String value) {
			fontWeight = value;
		}
		
		public String getValue() {
			return fontWeight;
		}
		
		/**
		 * Compares the input exactly and case-sensitively against each constant's value; null or
		 * an unmatched string yields null, e.g. "light_italic" gives LIGHT_ITALIC while "Light"
		 * gives null.
		 */
		public static FontWeight from(String style) {
			FontWeight fontWeight = null;
			if (style != null) {
				if (THIN.getValue().equals(style)) {
					fontWeight = THIN;
				}
				else if (LIGHT.getValue().equals(style)) {
					fontWeight = LIGHT;
				}
				else if (REGULAR.getValue().equals(style)) {
					fontWeight = REGULAR;
				}
				else if (MEDIUM.getValue().equals(style)) {
					fontWeight = MEDIUM;
				}
				else if (LIGHT_ITALIC.getValue().equals(style)) {
					fontWeight = LIGHT_ITALIC;
				}
				else if (ITALIC.getValue().equals(style)) {
					fontWeight = ITALIC;
				}
				else if (MEDIUM_ITALIC.getValue().equals(style)) {
					fontWeight = MEDIUM_ITALIC;
				}
				else if (CONDENSED_BOLD.getValue().equals(style)) {
					fontWeight = CONDENSED_BOLD;
				}
			}
			return fontWeight;
		}
	}
	
	/**
	 * Builds a fresh typeface on every call without consulting the cache, and returns null for a
	 * null weight.
	 */
	public static Typeface getRobotoTypeface(FontWeight fontWeight) {
		Typeface typeface = null;
		if (fontWeight != null) {
			switch (fontWeight) {
				case THIN: {
					typeface = Typeface.createFromAsset(LuluApplication.get().getAssets(), "Roboto-Thin.ttf");
					break;
				}
				case LIGHT: {
					typeface = Typeface.createFromAsset(LuluApplication.get().getAssets(), "Roboto-Light.ttf");
					break;
				}
				case REGULAR: {
					typeface = Typeface.create("sans-serif", Typeface.NORMAL);
					break;
				}
				// MEDIUM here, and MEDIUM_ITALIC below, are rendered with the bold styles of the
				// system family.
				case MEDIUM: {
					typeface = Typeface.create("sans-serif", Typeface.BOLD);
					break;
				}
				case LIGHT_ITALIC: {
					typeface = Typeface.createFromAsset(LuluApplication.get().getAssets(), "Roboto-LightItalic.ttf");
					break;
				}
				case ITALIC: {
					typeface = Typeface.create("sans-serif", Typeface.ITALIC);
						break;
				}
				case MEDIUM_ITALIC: {
					typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
					break;
				}
				case CONDENSED_BOLD: {
					typeface = Typeface.createFromAsset(LuluApplication.get().getAssets(), "RobotoCondensed-Bold.ttf");
					break;
				}
				default: typeface = Typeface.create("sans-serif", Typeface.NORMAL);
			}
			// Stores or replaces the cached entry, so the string overload reuses it next time.
			typefaceMap.put(fontWeight.getValue(), typeface);
		}
		return typeface;
	}
	
	public static Typeface getRobotoTypeface(String fontWeight) {
		Typeface typeface = null;
		// Example: the first call with "thin" misses the map, resolves THIN, loads Roboto-Thin.ttf
		// and caches it; a second call with "thin" returns that same object. Unknown names are
		// never cached and return null each time.
		if (typefaceMap.containsKey(fontWeight)) {
			typeface = typefaceMap.get(fontWeight);
		}
		else {
			FontWeight fontStyle = FontWeight.from(fontWeight);
			if (fontStyle != null) {
				typeface = getRobotoTypeface(fontStyle);
			}
		}
		return typeface;
	}
}
