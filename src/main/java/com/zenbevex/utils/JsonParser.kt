/*
 * Wraps one blocking HttpURLConnection round trip, so callers run it off the main thread, as the
 * AsyncTaskCoroutine tasks here do.
 */
package com.zenbevex.utils

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class JsonParser {

    /** Sends params form-encoded and returns the reply as JSON; an empty object on any failure. */
    fun makeHttpRequest(url: String, method: String, params: Map<String, String>): JSONObject {
        return try {
            // Keys and values are percent-encoded with spaces as + and joined in the map's
            // iteration order, so token "a b" and page_no 0 give token=a+b&page_no=0. An empty map
            // sends an empty body.
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // A status of 400 or more makes inputStream throw, and a reply that isn't JSON makes
            // JSONObject throw; both end in the catch.
            val reply = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            JSONObject(reply)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }
}
