package app.api

import org.json.JSONException
import org.json.JSONObject

/**
 * Parser for error responses returned by the API
 */
object ApiErrorParser {

	/**
	 * Returns the "error" JSON object in the given JSON string. `null` will
	 * be returned if the object cannot be found.
	 */
	@Throws(JSONException::class)
	private fun parseErrorObject(errorJson: String): JSONObject? {
		// Empty input returns null without parsing, while malformed non-empty text still throws
		// JSONException.
		if (errorJson.isNotEmpty()) {
			val obj = JSONObject(errorJson)
			if (obj.has("error") && !obj.isNull("error") && obj.get("error") is JSONObject) {
				return obj.getJSONObject("error")
			}
		}

		return null
	}

	@JvmStatic
	@Throws(JSONException::class)
	fun parseErrorCode(errorJson: String): Int {
		val errorObj = parseErrorObject(errorJson)
		// Only an Int code counts, so a missing, null or otherwise typed code gives -1.
		if (errorObj != null && errorObj.has("code") && !errorObj.isNull("code") && errorObj.get("code") is Int) {
			return errorObj.getInt("code")
		}
		return -1
	}

	@JvmStatic
	@Throws(JSONException::class)
	fun parseErrorMessage(errorJson: String): String {
		val errorObj = parseErrorObject(errorJson)
		// An absent, null or non-string message gives an empty string, never null.
		if (errorObj != null && errorObj.has("message") && !errorObj.isNull("message") && errorObj.get("message") is String) {
			return errorObj.getString("message")
		}
		return ""
	}
}
