/*
 * Holds the client configuration sent by the server. Jackson builds it through the annotated
 * constructor and writes it back out through the annotated getters, while @Key names the same JSON
 * fields. Helper methods flatten the lists of single-entry maps that the JSON uses for categories
 * and relationships, and pick the android entry from the product map. Nested types model a
 * promotional product, a minimum app version that can be compared with the running version code,
 * and the visibility switch of the sexed section.
 */
package com.obreren.android.api.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.util.Key;
import com.google.common.base.Objects;
import com.obreren.android.api.model.truthbombs.TruthbombConfig;
import com.obreren.android.api.model.wikidate.Relationship;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ClientConfig extends LuluModel {
	
	// The product string refers to a promotional field
	private static final String PRODUCT ="products";
	private static final String RELATIONSHIPS ="relationships";
	private static final String COUNTRIES ="countries";
	private static final String CATEGORIES ="categories";
	private static final String SEARCHEXTERNALSWITCH ="search_external";
	private static final String WANTEDWALLSWITCH ="ww";
	private static final String ADD_GUYS_FEATURE_OFF ="ks";
	private static final String MINIMUM_VERSIONS = "minimum_versions"; 
	private static final String TRUTHBOMB_CONFIG = "truthbombs";
	private static final String SEXED_CONFIG = "sexed";
	
	@Key(PRODUCT)
	private Map<String, Product> product;
	
	@Key(RELATIONSHIPS)
	private final List<Map<String, Relationship>> relationships;

	@Key(COUNTRIES)
	private List<Map<String, String>> countries;

	@Key(CATEGORIES)
	private List<Map<ScoreCategory, String>> categories;
	
	@Key(SEARCHEXTERNALSWITCH)
	private boolean searchExternalSwitch;
	
	@Key(WANTEDWALLSWITCH)
	private boolean wantedWallSwitch;
	
	@Key(ADD_GUYS_FEATURE_OFF)
	private boolean addGuysFeatureOff;
	
	@Key(MINIMUM_VERSIONS)
	private final Map<String, ApplicationVersion> versions;
	
	@Key(TRUTHBOMB_CONFIG)
	private TruthbombConfig truthbombConfig;
	
	@Key(SEXED_CONFIG)
	private SexedConfig sexedConfig;
	
	public ClientConfig(
			@JsonProperty(CATEGORIES) List<Map<ScoreCategory, String>> 
						categories,
			@JsonProperty(PRODUCT) Map<String, Product> product,
			@JsonProperty(RELATIONSHIPS)List<Map<String, Relationship>> 
						relationships,
			@JsonProperty(COUNTRIES) List<Map<String, String>> countries,
			@JsonProperty(SEARCHEXTERNALSWITCH) boolean searchExternalSwitch,
			@JsonProperty(WANTEDWALLSWITCH) boolean wantedWallSwitch,
			@JsonProperty(ADD_GUYS_FEATURE_OFF) boolean featureEnabled,
			@JsonProperty(MINIMUM_VERSIONS) 
						Map<String, ApplicationVersion> appVersions,
			@JsonProperty(TRUTHBOMB_CONFIG) TruthbombConfig truthbombConfig,
			@JsonProperty(SEXED_CONFIG) SexedConfig sexedConfig) {
		
		this.categories = categories;
		this.product = product;
		this.relationships = relationships;
		this.countries = countries;
		this.searchExternalSwitch = searchExternalSwitch;
		this.wantedWallSwitch = wantedWallSwitch;
		// The "ks" value arrives as the featureEnabled argument but is stored and exposed as
		// addGuysFeatureOff, so true here means the feature is off.
		this.addGuysFeatureOff = featureEnabled;
		this.versions = appVersions;
		this.truthbombConfig = truthbombConfig;
		this.sexedConfig = sexedConfig;
		
	}
	
	@JsonProperty(CATEGORIES)
	public List<Map<ScoreCategory, String>> getCategories() {
		return categories;
	}
	
	@JsonProperty(PRODUCT)
	public Map<String, Product> getProduct() {
		return product;
	}
	
	public Product getProductHelper() {
		// Returns null when the map has no "android" entry. product must be non-null.
		return product.get("android");
	}
	
	/**
	 * Helper method to get the proper text description of a review category
	 * from this object's list of available categories.
	 * 
	 * @param category
	 * @return
	 */
	public String getScoreCategoryText(ScoreCategory category) {
		
		// Iterate through the single elements of the collection looking
		// for the object that has the right key and thus the right text
		for (Map<ScoreCategory, String> item : categories) {
			
			// Each map in categories is expected to hold one category. The first map with a
			// non-null text for the category wins, and null is returned when no map has it.
			// categories must be non-null.
			String s = item.get(category);
			if (s != null) {
				return s;
			}
		}
		
		return null;
	}

	@JsonProperty(RELATIONSHIPS)
	public List<Map<String, Relationship>> getRelationships() {
		return relationships;
	}
	
	@JsonProperty(COUNTRIES)
	public List<Map<String, String>> getCountries() {
		return countries;
	}
	
	@JsonProperty(SEARCHEXTERNALSWITCH)
	public boolean getSearchExternalSwitch() {
		return searchExternalSwitch;
	}
	
	@JsonProperty(WANTEDWALLSWITCH)
	public boolean getWantedWallSwitch() {
		return wantedWallSwitch;
	}

	@JsonProperty(ADD_GUYS_FEATURE_OFF)
	public boolean isAddGuysFeatureOff() {
		return addGuysFeatureOff;
	}

	public String getRelationshipKey(int index) {
		
		Map<String, Relationship> hm  
		= relationships.get(index);
		
		// Returns the first key of the map at index, which is well defined only for a single-entry
		// map. An out-of-range index or an empty map throws.
		return hm.keySet().iterator().next();
		
	}
	
	public List<Relationship> getRelationshipsList() {
		
		List<Relationship> relationshipsList=
				new ArrayList<Relationship>();
		
		// A null relationships list gives an empty list, not null. Each map adds its first value,
		// and an empty map throws NoSuchElementException.
		if (relationships != null) {
			
			for (Map<String, Relationship> hm : relationships) {
				
				Relationship r = hm.values().iterator().next();
				
				relationshipsList.add(r);
			}
		}
		return  relationshipsList;
	}
	
	@JsonProperty(MINIMUM_VERSIONS)
	public Map<String, ApplicationVersion> getApplicationVersions() {
		return versions;
	}
	
	@JsonProperty(TRUTHBOMB_CONFIG)
	public TruthbombConfig getTruthbombConfig() {
		return truthbombConfig;
	}
	
	@JsonProperty(SEXED_CONFIG)
	public SexedConfig getSexedConfig() {
		return sexedConfig;
	}

	@Override
	public String toString(){

		// Serialization goes through Jackson, so the output follows the @JsonProperty getters. If
		// it fails, the stack trace is printed and null is returned.
		ObjectMapper mapper = new ObjectMapper();
		String result = null;
		try {

			result = mapper.writeValueAsString(this);

		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	//*************************
	// INNER CLASS Product
	//*************************
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Product {
		
		/**
		 * A promotional entry from the product map. It is compared and hashed by all five fields
		 * through Guava's null-tolerant Objects helpers, so two instances parsed from identical
		 * JSON are equal.
		 */
		private static final String PROMO = "promo";
		private static final String ID = "id";
		private static final String TITLE = "title";
		private static final String CTA = "cta";
		private static final String DESCRIPTIONS = "description";
		private static final String TAG = Product.class.getSimpleName();

		@Key(PROMO)
		String promo;
		
		@Key(ID)
		String id;
		
		@Key(TITLE)
		String title;
		
		@Key(CTA)
		String cta;
		
		@Key(DESCRIPTIONS)
		List<String> descriptions;

		public Product(
				@JsonProperty(PROMO) String promo,
				@JsonProperty(ID) String id, 
				@JsonProperty(TITLE) String title,
				@JsonProperty(CTA) String cta,
				@JsonProperty(DESCRIPTIONS) List<String> description) {
			
			this.promo = promo;
			this.id = id;
			this.title = title;
			this.cta = cta;
			this.descriptions = description;
		}
		
		@JsonProperty(PROMO)
		public  String getPromo() {
			return promo;
		}
		
		@JsonProperty(ID)
		public String getId() {
			return id;
		}

		@JsonProperty(TITLE)
		public String getTitle() {
			return title;
		}

		@JsonProperty(CTA)
		public String getCta() {
			return cta;
		}
		
		@JsonProperty(DESCRIPTIONS)
		public List<String> getDescriptions() {
			return descriptions;
		}

		@Override
		public int hashCode() {
			// Uses the same five fields as equals, so equal products have equal hashes.
			return Objects.hashCode(promo, id, title, cta, descriptions);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			final Product other = (Product) obj;
			if (!Objects.equal(this.promo, other.promo))
				return false;
			if (!Objects.equal(this.id, other.id))
				return false;
			if (!Objects.equal(this.title, other.title))
				return false;
			if (!Objects.equal(this.cta, other.cta))
				return false;
			if (!Objects.equal(this.descriptions, other.descriptions))
				return false;

			return true;
		}
	}

	//**************************
	// INNER CLASS Application Version
	//**************************
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ApplicationVersion {

		/**
		 * A minimum-version entry whose version string is parsed as an int by isNewerThan.
		 */
		private static final String TEXT = "text";
		private static final String VERSION = "version";
		private static final String TITLE = "title";
		private static final String TAG = ApplicationVersion.class.getSimpleName();
		
		@SuppressWarnings("unused")
		public static final String ANDROID_APP = "android";

		@Key(TEXT)
		private String text;

		@Key(VERSION)
		private String version;

		@Key(TITLE)
		private String title;

		public ApplicationVersion(
				@JsonProperty(TEXT) String text,
				@JsonProperty(VERSION) String version, 
				@JsonProperty(TITLE) String title) {
			this.text = text;
			this.version = version;
			this.title = title;
		}

		@JsonProperty(TEXT)
		public String getText() {
			return text;
		}

		@JsonProperty(VERSION)
		public String getVersion() {
			return version;
		}
		
		@JsonProperty(TITLE)
		public String getTitle() {
			return title;
		}

		/**
		 * Checks if the version provided is indeed older than this
		 * remote version
		 * @param appVersion 
		 * @return
		 */
		public boolean isNewerThan(int appVersion) {
			
			// Returns true only when version parses to an int greater than appVersion. With
			// version "42", appVersion 41 gives true and 42 gives false. A non-numeric or null
			// version is logged and counts as not newer.
			boolean isNewer = false;
			
			try {
				
				// Try to parse the version and compare it
				if (appVersion < Integer.parseInt(version)) {
					
					isNewer = true;
				}
				
			} catch (NumberFormatException ex) {
				
				LogUtils.log(Log.ERROR, TAG, "Could not verify application version: " + version);
			}
			
			return isNewer;
		}
	}

	//**************************
	// INNER CLASS SexedConfig
	//**************************
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class SexedConfig {
		/**
		 * Holds the single show switch of the "sexed" JSON section.
		 */
		private static final String SHOW = "show";
		
		@Key(SHOW)
		private boolean show;
		
		public SexedConfig(
				@JsonProperty(SHOW) boolean show) {
			this.show = show;
		}
		
		@JsonProperty(SHOW)
		public boolean show() {
			return show;
		}
	}
	
}
