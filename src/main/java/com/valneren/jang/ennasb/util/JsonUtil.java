/*
 * Parses text as one JSON object; an array or malformed text throws.
 */
package com.valneren.jang.ennasb.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
