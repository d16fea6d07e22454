/*
 * Contract for turning a JSON response and its RequestContext into a Deadline; parse errors come
 * out as JSONException.
 */
package io.codec.byte_;

import io.tools.data.remote.client.request.RequestContext;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser {
    Deadline parse(RequestContext resource, JSONObject json) throws JSONException;
}
