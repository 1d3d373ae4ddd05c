/*
 * Checks that ApiErrorParser reads the code and message of a JSON error object, falls back to -1
 * and an empty string, and throws on malformed JSON.
 */
package app.api

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiErrorParserTest {
  // J33
  @Test
  fun readsCodeAndMessageOfTheErrorObject() {
    val json = """{"error": {"code": 1204, "message": "Chat ended"}}"""
    assertEquals(1204, ApiErrorParser.parseErrorCode(json))
    assertEquals("Chat ended", ApiErrorParser.parseErrorMessage(json))
  }

  @Test
  fun absentNullOrOtherTypedFieldsGiveTheDefaults() {
    // Empty text gives the defaults even though malformed JSON throws below; the other cases hold
    // nulls, an error that is not an object, or a code given as text.
    for (json in listOf(
      "", "{}", """{"error": null}""", """{"error": "text"}""",
      """{"error": {}}""", """{"error": {"code": null, "message": null}}""",
      """{"error": {"code": "12", "message": 12}}""",
    )) {
      assertEquals(json, -1, ApiErrorParser.parseErrorCode(json))
      assertEquals(json, "", ApiErrorParser.parseErrorMessage(json))
    }
  }

  @Test(expected = JSONException::class)
  fun malformedTextThrows() {
    ApiErrorParser.parseErrorCode("{error")
  }
}
