/*
 * Serializable holder for a string-to-string map that starts with the single key/value pair given
 * to the constructor and can be replaced whole through the setter.
 */
package com.zalvilor.android.keyboard.preference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilePreference implements Serializable{

    private Map<String, String> mMap;

    public FilePreference(String key, String value){
        mMap = new HashMap<String, String>();
        mMap.put(key, value);
    }
    public Map<String, String> getMap() {
        return mMap;
    }

    public void setmMap(Map<String, String> mMap) {
        this.mMap = mMap;
    }

}
