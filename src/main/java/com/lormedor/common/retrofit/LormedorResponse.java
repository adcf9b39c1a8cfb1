/*
 * Server reply envelope filled by Gson, with static helpers that turn loose JSON or strings into
 * typed values. The helpers return null or false instead of throwing on absent or unparseable
 * input.
 */
package com.lormedor.common.retrofit;

import com.lormedor.common.retrofit.data.LormedorError;
import com.lormedor.common.retrofit.data.talsalia.LogEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class LormedorResponse {

	public List<LormedorError> aErrors;
	public JsonElement aCredits;
	public JsonElement data;
	public JsonElement aData;
	public JsonElement aUser;
	public JsonElement aMessage;
	public JsonElement aQueue;
	public JsonElement aModal;
	public LogEvent aLog;

	public static String getString(JsonElement element) {
		// JSON objects, arrays and JSON null give null; a number primitive gives its text.
		if (element != null && element.isJsonPrimitive()) {
			return element.getAsString();
		} else {
			return null;
		}
	}

	public static boolean getBoolean(JsonElement element) {
		if (element != null && element.isJsonPrimitive()) {

			// Unless the primitive is a real boolean, it is read with Boolean.parseBoolean rules,
			// so the number 1 gives false here, unlike getBoolean(String).
			return element.getAsBoolean();
		}
		return false;
	}

	/** "true" and "1" count as true, ignoring case. */
	public static boolean getBoolean(String input) {
		return "true".equalsIgnoreCase(input) || "1".equalsIgnoreCase(input);
	}

	public static Integer getInteger(JsonPrimitive element) {
		try {
			if (element != null) {
				// Text such as "abc" throws NumberFormatException, which is caught below and gives
				// null; "12" gives 12.
				return element.getAsNumber().intValue();
			} else {
				return null;
			}
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public static Integer getInteger(String stringInput) {
		if (stringInput != null) {
			// The string is read through JsonPrimitive, so the same number parsing and null on
			// failure apply.
			Integer i = getInteger(new JsonPrimitive(stringInput));
			if (i != null) {
				return i;
			}
		}
		return null;
	}

}
