/*
 * Groups a named category with its list of action buttons and converts it to and from a flat JSON
 * string under the keys orcl_category and orcl_btns. Each button is encoded and decoded through
 * ActionButton's own flat-string methods, so the button rules apply inside the category. Both
 * directions fail as a whole: a missing name, an empty button list or one button that cannot be
 * converted makes the result null, not a partial category.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pioCategory model.
 */

public class ActionCategory {

    private String category;
    /**
     * Starts empty and is returned as is by getButtons, so a caller that changes that list changes
     * this category.
     */
    private List<ActionButton> buttons = new ArrayList<>();

    /**
     * @return category string
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return ActionButton list
     */
    public List<ActionButton> getButtons() {
        return buttons;
    }

    public void setCategory(String category1) {
        category = category1;
    }

    /**
     * Null buttons are dropped, so this method never adds a null entry.
     */
    public void addButton(ActionButton pioActionButton) {
        if (pioActionButton != null) {
            buttons.add(pioActionButton);
        }
    }


    /**
     * Create a flat string that contains all properties.
     */
    String toFlatString() {
        final JSONObject jsonObject = new JSONObject();
        // Needs both a non-empty name and at least one button, otherwise the result is null.
        if (!TextUtils.isEmpty(category) && buttons != null && !buttons.isEmpty()) {
            try {
                jsonObject.put("orcl_category", category);

                JSONArray inbCategoryButton = new JSONArray();
                for (ActionButton pioActionButton : buttons) {
                    // A button with an empty id makes toFlatString give null, and then this
                    // gives null too.
                    String buttonFlatString = pioActionButton.toFlatString();
                    if (buttonFlatString == null) {
                        return null;
                    }
                    // Each button string is parsed back into an object so the array holds nested
                    // JSON objects and not escaped strings.
                    JSONObject inbCategoryButtonObj = new JSONObject(buttonFlatString);
                    inbCategoryButton.put(inbCategoryButtonObj);
                }
                jsonObject.put("orcl_btns", inbCategoryButton);
            } catch (JSONException e) {
                Logger2.error(e.getMessage());
                return null;
            }
        } else {
            return null;
        }
        Logger2.verbose("PIOINC gF flatString: " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Get ActionCategory from a flat string.
     *
     * @return pioActionCategory
     */
    static ActionCategory fromFlatString(String flatString) {
        Logger2.verbose("PIONC gO flatString: " + flatString);
        if (TextUtils.isEmpty(flatString)) {
            Logger2.verbose("PIOINC gO flatString null");
            return null;
        }
        ActionCategory mActionCategory = new ActionCategory();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(flatString);
            String category = PushUtils.optString(jsonObject, "orcl_category");

            if (TextUtils.isEmpty(category)) {
                Logger2.verbose("PIOINC gO category is empty");
                return null;
            }
            mActionCategory.setCategory(category);


            // optJSONArray gives null when the key is missing or is not an array, and that case
            // returns null just like an empty array.
            JSONArray categoryButtons = jsonObject.optJSONArray("orcl_btns");
            if (categoryButtons != null && categoryButtons.length() > 0) {
                for (int i = 0; i < categoryButtons.length(); i++) {
                    JSONObject tempButtonObj = categoryButtons.optJSONObject(i);

                    // Entries that are not JSON objects are skipped without failing the category.
                    if (tempButtonObj == null) {
                        continue;
                    }
                    // Serializing the entry again lets ActionButton apply its id rule; with two
                    // buttons where the second has no id, the whole category becomes null.
                    ActionButton actionButton = ActionButton.fromFlatString(tempButtonObj.toString());
                    if (actionButton == null) {
                        Logger2.verbose("PIOINC gO button is null at " + i);
                        return null;
                    }

                    mActionCategory.addButton(actionButton);
                }
            } else {
                Logger2.verbose("PIOINC gO buttons array is empty");
                return null;
            }

            return mActionCategory;

        } catch (JSONException e) {
            Logger2.verbose("PIOINC gO " + e.getMessage());
            return null;
        }
    }

}
