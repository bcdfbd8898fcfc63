/*
 * Turns the "events" array of a reply's extra object into GameEvent values, keeping the array's
 * order.
 */
package com.cyvenor.fusion.extra.event;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {

    /**
     * Reads extra's "events" array, each item {"code", "message", "data"}. A missing extra or
     * array gives an empty list; a missing field gives 0 or "".
     */
    public static LinkedList<GameEvent> parse(JSONObject extra) throws JSONException {
        LinkedList<GameEvent> events = new LinkedList<GameEvent>();
        JSONArray array = extra == null ? null : extra.optJSONArray("events");
        for (int i = 0; array != null && i < array.length(); i++) {
            // An item that is not a JSON object throws JSONException. {"code":3} becomes
            // GameEvent(3, "", "").
            JSONObject item = array.getJSONObject(i);
            events.add(new GameEvent(item.optInt("code", 0), item.optString("message", ""), item.optString("data", "")));
        }
        return events;
    }
}
