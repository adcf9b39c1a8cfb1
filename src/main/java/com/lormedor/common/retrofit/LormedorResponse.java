package com.lormedor.common.retrofit;

import com.lormedor.common.retrofit.data.LormedorError;
import com.lormedor.common.retrofit.data.talsalia.LogEvent;

import json.JsonItem;
import json.JsonScalar;

import java.util.List;

public class LormedorResponse {

	public List<LormedorError> aErrors;
	public JsonItem aCredits;
	public JsonItem data;
	public JsonItem aData;
	public JsonItem aUser;
	public JsonItem aMessage;
	public JsonItem aQueue;
	public JsonItem aModal;
	public LogEvent aLog;

	/**
	 * Returns null for a missing or non-scalar item.
	 */
	public static String getString(JsonItem JSONAdapter) {
		if (JSONAdapter != null && JSONAdapter.isScalar()) {
			return JSONAdapter.asString();
		} else {
			return null;
		}
	}

	/**
	 * Missing or non-scalar items give false.
	 */
	public static boolean getBoolean(JsonItem JSONAdapter) {
		if (JSONAdapter != null && JSONAdapter.isScalar()) {

			return JSONAdapter.asBoolean();
		}
		return false;
	}

	/** "true" and "1" count as true, ignoring case. */
	public static boolean getBoolean(String input) {
		return "true".equalsIgnoreCase(input) || "1".equalsIgnoreCase(input);
	}

	public static Integer getInteger(JsonScalar JSONAdapter) {
		try {
			if (JSONAdapter != null) {
				Integer i = JSONAdapter.asNumber().intValue();
				return i;
			} else {
				return null;
			}
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public static Integer getInteger(String stringInput) {
		if (stringInput != null) {
			// The string is read through JsonScalar, so the same number parsing and null on
			// failure apply.
			Integer i = getInteger(new JsonScalar(stringInput));
			if (i != null) {
				return i;
			}
		}
		return null;
	}

}
