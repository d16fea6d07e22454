/*
 * Checks notification action categories and stores them as flat strings in StorageManager, under
 * "evdenor_notification_category_" plus the category name; it can also read or remove them by
 * name. init creates the StorageManager and must be called first. A category is accepted only if
 * it is non-null, has a non-empty name and at least one button, and no two buttons share an ID.
 * Adding the same name again writes to the same key.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

enum  InteractiveNotificationManager {

    INSTANCE;
    private Context mContext;
    private StorageManager mPersistenceManager;

    /**
     * Basic initialization code
     * @param ctx For using shared preferences
     */
    void init(Context ctx) {
        mContext =ctx;

        mPersistenceManager = new StorageManager(mContext);
    }


    /**
     * Add ActionCategory
     */

    boolean addInteractiveNotificationCategory(ActionCategory actionCategory) {
        boolean flag = false;
        if(actionCategory == null){
            Logger2.error("PIONM aINC Notification category is null");
            return flag;
        }

        if( TextUtils.isEmpty(actionCategory.getCategory()) ){
            Logger2.error("PIONM aINC Notification category cannot be empty");
            return flag;
        }

        List<ActionButton> buttons = actionCategory.getButtons();
        if(buttons == null || buttons.isEmpty()){
            Logger2.error("PIONM aINC Atleast one button is required for this notification category");
            return flag;
        }

        // check if button ids should be unique
        int size = buttons.size();
        // Compares each pair of buttons once. Example: IDs "a", "b", "a" match at i=0, j=2 and the
        // category is rejected.
        for(int i = 0; i<size;i++){
            for(int j = i+1; j<size; j++){
                Logger2.debug("PIONM",buttons.get(i).getButtonId() + buttons.get(j) );
                if(buttons.get(i).getButtonId().equals(buttons.get(j).getButtonId())){
                    Logger2.error("PIONM aINC ButtonIds should be unique");
                    return flag;
                }
            }
        }

        // Returns the result of StorageManager's putString.
        return  mPersistenceManager.putString("evdenor_notification_category_" +
                actionCategory.getCategory(), actionCategory.toFlatString());
    }

    /**
     * @return the stored ActionCategory for the given category name, or null
     */
    ActionCategory getInteractiveNotificationCategory(String actionCategory) {
        String categoryValue = mPersistenceManager.getString("evdenor_notification_category_" + actionCategory);
        // A missing or empty stored value gives null instead of a parsed category.
        if( TextUtils.isEmpty(categoryValue) ){
            return null;
        }
        return ActionCategory.fromFlatString(categoryValue);
    }

    /**
     * Delete ActionCategory
     */
    boolean deleteInteractiveNotificationCategory(String actionCategory) {
        boolean flag = false;

        if( TextUtils.isEmpty(actionCategory) ){
            Logger2.error("PIONM aINC Notification category cannot be empty");
            return flag;
        }

        // Only a stored category that parses is removed; otherwise nothing is removed and the
        // method returns false.
        if(getInteractiveNotificationCategory(actionCategory)!=null) {
          flag = mPersistenceManager.remove("evdenor_notification_category_" + actionCategory);
        }else {
            Logger2.error("PIONM dINC No such category found");
        }

        return flag;

    }

}
