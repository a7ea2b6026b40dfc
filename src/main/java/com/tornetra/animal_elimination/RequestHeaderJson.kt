/*
 * Given to the ad SDK through do__10 in sceneAdParams, it builds a fresh AppContext.requestHeader
 * on each call, turns it to JSON with Gson and parses that back into a JSONObject; it returns null
 * when the JSON is empty or cannot be parsed.
 */
package com.tornetra.animal_elimination

import android.text.TextUtils
import com.google.gson.Gson
import com.xmiles.sceneadsdk.adcore.core.int_
import com.tornetra.animal_elimination.http.header.RequestHeader
import org.json.JSONException
import org.json.JSONObject

/**
 * 请求头的JSON化
 */
internal object RequestHeaderJson : int_ {
    override fun do__4(): JSONObject? {
        val header: RequestHeader = AppContext.requestHeader
        val headerJson: String = Gson().toJson(header)
        var jsonObject: JSONObject? = null
        if (!TextUtils.isEmpty(headerJson)) {
            try {
                jsonObject = JSONObject(headerJson)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonObject
    }


}
