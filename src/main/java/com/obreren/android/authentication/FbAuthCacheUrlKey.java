package com.obreren.android.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.obreren.droid_utils.cache.keys.SimpleCacheUrlKey;
import com.obreren.android.api.model.auth.FacebookToken;

import java.util.Locale;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable cache URL key for private resources that require a Facebook
 * authentication token to load.
 * <p>When reading the URL from this key, the Facebook Access Token
 * (FB token) is automatically appended to the URL. If a FB token is not
 * available, only the fixed path is returned (without "&amp;access_token="
 * parameter).
 * 
 */
@Immutable public class FbAuthCacheUrlKey extends SimpleCacheUrlKey {
    
    /**
     * Resolved once, when the class loads, and shared by every key.
     */
    private static final AuthenticationManager AUTH_MANAGER = AuthenticationManager.get();
    
    /**
     * The token is joined with "&", so a stored url of "p?a=1" becomes "p?a=1&access_token=T".
     */
    private static final String FB_AUTH_URL = "%1$s&access_token=%2$s";
    
    public FbAuthCacheUrlKey(String url) throws IllegalArgumentException {
        super(url);
    }
    
    public FbAuthCacheUrlKey(Parcel source) throws IllegalArgumentException {
        super(source);
    }
    
    /**
     * The token is read on every call, so the url follows the current login and is left bare when
     * no token exists.
     */
    @Override public String getUrl() {
        String url = super.getUrl();
        FacebookToken fbToken = AUTH_MANAGER.getFacebookToken();
        String tokenString = fbToken.getToken();
        if (tokenString != null) {
            url = String.format(Locale.US, FB_AUTH_URL, url, tokenString);
        }
        return url;
    }

    
    /**
     * Parcelable needs this field so unparcelling rebuilds this subclass, which keeps appending
     * the token.
     */
    public static final Parcelable.Creator<FbAuthCacheUrlKey> CREATOR =
            new Parcelable.Creator<FbAuthCacheUrlKey>() {
        @Override
        public FbAuthCacheUrlKey createFromParcel(Parcel source) {
            return new FbAuthCacheUrlKey(source);
        }
        @Override
        public FbAuthCacheUrlKey[] newArray(int size) {
            return new FbAuthCacheUrlKey[size];
        }
    };
    
}
