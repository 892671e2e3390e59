/*
 * Reads and writes JSON objects as files in the app's files directory. Each parsed or written
 * object is kept in an in-memory map keyed by file name, so later reads skip the disk.
 */
package com.zalnobex.apps.android.appanalytics

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.nio.charset.Charset

object JsonFileCache {
    private val cache = HashMap<String, JSONObject>()

    fun readJson(context: Context, fileName: String): JSONObject {
        // A cached name returns the same JSONObject instance to every caller, even if the file has
        // changed since it was cached.
        if (cache?.containsKey(fileName) == true) {
            return cache[fileName]!!
        }

        val file = File(context.filesDir, fileName)
        val text = file.readText(Charset.defaultCharset())
        val json = JSONObject(text)
        // Only a successful parse is cached, and read or JSON errors propagate to the caller.
        cache[fileName] = json
        return json
    }

    fun writeJson(context: Context, fileName: String, json: JSONObject) {
        cache[fileName] = json
        File(context.filesDir, fileName).writeText(json.toString(), Charset.defaultCharset())
    }

    fun readStringMap(context: Context, fileName: String): HashMap<String, String>? {
        // Before the first index fetch nothing is stored, and the caller falls back to its own
        // tables.
        val json = try {
            readJson(context, fileName)
        } catch (e: FileNotFoundException) {
            return null
        }
        val map = HashMap<String, String>()
        json.keys().forEach { key ->
            map[key] = json.getString(key)
        }
        return map
    }

}
