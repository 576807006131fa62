/*
 * Wraps one raw Facebook friend JSON object as a search record. createFromFacebookGuy copies the
 * uid, name and app-user flag into the base record fields. The getters read photo, age, location,
 * schools and mutual friend count from the stored JSON each time they are called. Most getters
 * return null or -1 when the object or key is absent. getNumFriendsInCommon and getSchools
 * dereference the object directly, so setFacebookObject must have been called first.
 */
package com.obreren.android.search;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSearchableRecord extends BaseSearchableRecord {

    private JSONObject facebookObject;
    
    public JSONObject getFacebookObject() {
        return facebookObject;
    }

    public void setFacebookObject(JSONObject facebookObject) {
        this.facebookObject = facebookObject;
    }
    
    @Override 
    public String toString () {
        return "{ searchtext="      + getSearchText() 
                + " id="           + getId()
                + " fbid="         + getFacebookId()
                + " luluid="       + getLuluId()
                + " score="        + getBaseScore()
                + " mutualFriends=" + getNumFriendsInCommon()
                + "}";
    }

    public int getNumFriendsInCommon() {
        // A missing count reads as 0.
        return facebookObject.optInt("mutual_friend_count", 0);
    }
    
    @Override
    public String getPhotoUri() {
        return (facebookObject != null) ? facebookObject.optString("pic_square", null) : null;
    }

    @Override
    public String getAge() {
        int age = getAgeNumber();
        // -1 is the no-age sentinel, so an absent or unparseable birthday gives null rather than
        // the text "-1".
        return (age == -1) ? null : Integer.toString(age);
    }
    
    public int getAgeNumber() {
        int age = -1;
        if (facebookObject != null) {
            String birthday = facebookObject.optString("birthday_date", null);
            if ( birthday != null) {
                age = resolveAge(birthday);
            }
        }
        return age;
    }
    
    public JSONArray getSchools() {
        return facebookObject.optJSONArray("education");
    }
    
    private int resolveAge(String birthdayString) {
        int age = -1;
        try{
            Calendar dob = Calendar.getInstance();
            // The M/d/y pattern needs all three parts; a birthday without a year, such as 12/25,
            // throws ParseException and the age stays -1.
            dob.setTime(new SimpleDateFormat("M/d/y", Locale.ENGLISH).parse(birthdayString));  
            Calendar today = Calendar.getInstance();
            // Starts from the year difference and subtracts one if this year's birthday hasn't
            // come yet; e.g. years differ by 34, today is in March and the birth month is May, so
            // the age is 33.
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                age--;  
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    today. get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        } catch (Exception nfe) {
            // will return -1
        }
        return age;
    
    }
    
    @Override
    public String getCurrentLocation() {
        String city = null;
        if (facebookObject != null) {
            JSONObject location = facebookObject.optJSONObject("current_location");
            if (location != null) {
                city = location.optString("city", null);
            }
        }
        return city;
    }

    @Override
    public double getLatitude() {
        // -1 means missing, whether the location object is absent or optDouble finds no usable
        // latitude.
        double latitude = -1;
        if (facebookObject != null) {
            JSONObject location = facebookObject.optJSONObject("current_location");
            if (location != null) {
                latitude = location.optDouble("latitude", -1);
            }
        }
        return latitude;
    }

    @Override
    public double getLongitude() {
        double longitude = -1;
        if (facebookObject != null) {
            JSONObject location = facebookObject.optJSONObject("current_location");
            if (location != null) {
                longitude = location.optDouble("longitude", -1);
            }
        }
        return longitude;
    }

    /**
     * getString and getBoolean throw JSONException when uid, name or is_app_user is missing, so a
     * partial object produces no record.
     */
    public static FacebookSearchableRecord createFromFacebookGuy(JSONObject facebookGuy)
            throws JSONException {
        FacebookSearchableRecord guy = new FacebookSearchableRecord();

        // The record id is the uid with an FB prefix, kept apart from the bare uid stored as the
        // Facebook id.
        guy.setId("FB" + facebookGuy.getString("uid"));
        guy.setFacebookId(facebookGuy.getString("uid"));
        guy.setDisplayText(facebookGuy.getString("name"));
        guy.setSearchText(facebookGuy.getString("name"));
        // The on-app and active flags both mirror is_app_user.
        guy.setOnLulu(facebookGuy.getBoolean("is_app_user"));
        guy.setIsActive(facebookGuy.getBoolean("is_app_user"));
        guy.setNeedsGuyProfile(true);
        guy.setFbFriend(true);
        guy.setFacebookObject(facebookGuy);
        return guy;
    }
}
