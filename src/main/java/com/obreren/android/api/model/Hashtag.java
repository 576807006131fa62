/*
 * Pairs a hashtag name with a WORST or BEST type. equals and hashCode use both fields, and a null
 * name makes either of them throw NullPointerException.
 */
package com.obreren.android.api.model;

/**
 * Represents a Lulu hashtag which can be either WORST or BEST.
 */
public class Hashtag {
	
	public enum HashtagType {
		WORST,
		BEST
	}
	
	/**
	 * Both fields are public and can be set, so changing one while the object is in a hash-based
	 * collection changes its hashCode and breaks lookups.
	 */
	public String hashtagName;
	public HashtagType hashtagType; 
	
	public Hashtag(HashtagType hashtagType, String hashtagName) {
		this.hashtagName = hashtagName;
		this.hashtagType = hashtagType;
	}

	public String getHashtagName() {
		return hashtagName;
	}
	
	public void setHashtagName(String hashtagName) {
		this.hashtagName = hashtagName;
	}

	public HashtagType getHashtagType() {
		return hashtagType;
	}
	
	public void setHashtagType(HashtagType hashtagType) {
		this.hashtagType = hashtagType;
	}
	
	@Override
	public String toString() {
		return hashtagType + " - " +hashtagName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Hashtag hashtag = (Hashtag) o;

		if (!hashtagName.equals(hashtag.hashtagName)) return false;
		if (hashtagType != hashtag.hashtagType) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = hashtagName.hashCode();
		result = 31 * result + hashtagType.hashCode();
		return result;
	}
}
