/*
 * Contract for turning a RequestParams into a JSONObject; each implementation decides the field
 * mapping.
 */
package io.codec.byte_;

import org.json.JSONObject;

public interface RequestSerializer {
    JSONObject toJson(RequestParams p);
}
