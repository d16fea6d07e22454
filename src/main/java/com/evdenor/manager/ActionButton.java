/*
 * Holds one action button's id, label and action, and converts it to and from a flat JSON string
 * so that it can be stored or embedded in a category's string. toFlatString and fromFlatString
 * both require a non-empty id, while action and label may be absent.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pioButton model.
 */
public class ActionButton {

    private String buttonId;
    private String label;
    private String action;

    /**
     * Unique identifier for a button.
     *
     * @return buttonId string
     */
    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String id) {
        buttonId = id;
    }

    /**
     * The text associated with the button.
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String buttonLabel) {
        label = buttonLabel;
    }

    /**
     * Action to be performed when button is clicked.
     *
     * @return action thats going to be performed
     */
    public String getAction() {
        return action;
    }

    public void setAction(String buttonAction) {
        action = buttonAction;
    }

    /**
     * Create a flat string that contains all properties.
     */
    String toFlatString() {
        final JSONObject jsonObject = new JSONObject();
        // An empty or null id yields null instead of a string, so a button without an id can never
        // be serialized.
        if (!TextUtils.isEmpty(buttonId)) {
            try {
                jsonObject.put("id", buttonId);
                // With a null action, JSONObject.put removes the key instead of storing null, so
                // the resulting string then has no action field.
                jsonObject.put("action", action);
                // The label key is written only when the label has text.
                if (!TextUtils.isEmpty(label)) {
                    jsonObject.put("label", label);
                }
            } catch (JSONException e) {
                Logger2.error(e.getMessage());
                return null;
            }
        } else {
            return null;
        }
        Logger2.verbose("PIOINB gF flatString: " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Get ActionButton from a flat string.
     *
     * @return pioActionButton
     */
    static ActionButton fromFlatString(String flatString) {
        Logger2.verbose("PIONB gO flatString: " + flatString);
        // Null or empty input returns null before any parsing is tried.
        if (TextUtils.isEmpty(flatString)) {
            Logger2.verbose("PIOINB gO flatString null");
            return null;
        }
        ActionButton mActionButton = new ActionButton();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(flatString);
            String buttonId = PushUtils.optString(jsonObject, "id");

            // The id is the only required field; a string such as {"action":"open"} with no id
            // gives null for the whole button.
            if (TextUtils.isEmpty(buttonId)) {
                Logger2.verbose("PIOINB gO id is empty");
                return null;
            }
            mActionButton.setButtonId(buttonId);

            String action = PushUtils.optString(jsonObject, "action");

            // An empty action or label is only logged, and the button is still built with whatever
            // PushUtils.optString returned for that key.
            if (TextUtils.isEmpty(action)) {
                Logger2.verbose("PIOINB gO action is empty");
            }
            mActionButton.setAction(action);

            String label = PushUtils.optString(jsonObject, "label");

            if (TextUtils.isEmpty(label)) {
                Logger2.verbose("PIOINB gO label is empty");
            }
            mActionButton.setLabel(label);

            return mActionButton;

        } catch (JSONException e) {
            // Malformed JSON returns null instead of throwing, so callers only need a null check.
            Logger2.verbose("PIOINB gO " + e.getMessage());
            return null;
        }
    }

}
