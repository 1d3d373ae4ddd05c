package net

import http.ApiClient
import java.net.HttpURLConnection
import java.net.URL

object HttpRequest {
    /** Sends [body] as JSON in a POST to [url]; the answer is the connection's input stream. */
    @JvmStatic
    fun post(url: String, body: Any): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json; charset=utf-8")
        outputStream.use { it.write(ApiClient.getGson().toJson(body).toByteArray()) }
    }

    /** A POST to [url] whose params go as one JSON object and whose answer is read as a stream (a file). */
    class Request(val url: String) {
        private val params = LinkedHashMap<String, String?>()

        fun addParam(key: String, value: String?) {
            params[key] = value
        }

        /** Sends the request; the answer is the connection's input stream. */
        fun open(): HttpURLConnection = post(url, params)
    }
}
