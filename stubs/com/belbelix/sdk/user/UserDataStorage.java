// Stand-in for Belbelix's UserDataStorage: the user profile handed to ad requests (nothing is known here).
package com.belbelix.sdk.user;

import java.util.HashMap;
import java.util.Map;

public final class UserDataStorage {

    private static final UserDataStorage instance = new UserDataStorage();
    private final Map<String, String> userData = new HashMap<String, String>();

    private UserDataStorage() {
    }

    public static UserDataStorage getInstance() {
        return instance;
    }

    public synchronized Map<String, String> getUserData() {
        return new HashMap<String, String>(userData);
    }
}
