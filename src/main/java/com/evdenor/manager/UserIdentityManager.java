/*
 * Stores the registered and verified user ids in StorageManager and adds the registered id as usr
 * to both event and registration request data. Registering or unregistering the user id also
 * resets the message center state, when init obtained a manager. init has to run before any of the
 * stored-id methods.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

enum UserIdentityManager implements ContextProvider {
    INSTANCE;

    private StorageManager mPersistenceManager;
    private MessageCenterManager mMessageCenterManager;

    public void init(Context context2) {
        this.mPersistenceManager = new StorageManager(context2);
        this.mMessageCenterManager = MessageCenterManager.getInstance(context2);
    }

    @Override
    public Map<String, String> provideContext(EventType eventType) {
        switch (eventType) {
            case EVENT:
                return getEventContext();
            case REGISTER:
                return getRegistrationContext();
            default:
                return null;
        }
    }

    private Map<String, String> getRegistrationContext() {
        Map<String, String> map = new HashMap<>();
        // usr is added even when no id is registered, holding whatever getString returns for a
        // missing key.
        map.put("usr", getRegisteredUserId());
        return map;
    }

    private Map<String, String> getEventContext() {
        Map<String, String> map = new HashMap<>();
        map.put("usr", getRegisteredUserId());
        return map;
    }

    public void registerUserId(String userId) {
        this.mPersistenceManager.putString("user_id", userId);
        if (this.mMessageCenterManager != null) {
            this.mMessageCenterManager.resetState();
        }
    }

    public void unregisterUserId() {
        // Unregistering writes null under user_id instead of removing the key.
        this.mPersistenceManager.putString("user_id", null);
        if (this.mMessageCenterManager != null) {
            this.mMessageCenterManager.resetState();
        }
    }

    public String getRegisteredUserId() {
        return this.mPersistenceManager.getString("user_id");
    }

    public String getVerifiedUserId() {
        // The verified id lives under its own key and is untouched by registerUserId and
        // unregisterUserId.
        return mPersistenceManager.getString("pio_verified_user_id");
    }

    public void setVerifiedUserId(String str) {
        mPersistenceManager.putString("pio_verified_user_id", str);
    }
}
