// Stand-in for the xmiles ad SDK's statistics (not served; its server is not rebuilt): it keeps
// the events it is given.
package com.xmiles.sceneadsdk.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatisticsManager {
    private static StatisticsManager instance;
    private final List<String> events = new ArrayList<>();

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void doStatistics(String eventName, JSONObject params) {
        events.add(eventName + " " + params);
    }

    public List<String> getEvents() {
        return events;
    }
}
