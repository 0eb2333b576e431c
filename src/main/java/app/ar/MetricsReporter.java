/*
 * Collects metrics events. isActive reads the EnableMetrics property once and caches the answer.
 * reportEvent builds a JSON object, appends it to the shared events list and logs it at info
 * level.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Metrics events, on when application.properties has EnableMetrics=true: each event is logged and
 * kept in events for whoever sends them.
 */
public final class MetricsReporter {
    private static Boolean active;
    public static final ArrayList<JSONObject> events = new ArrayList<JSONObject>();

    public static boolean isActive() {
        // Cached after the first read, so later changes to the properties are not seen; a missing
        // property reads as false.
        if (active == null) {
            active = "true".equalsIgnoreCase(CommonUtil.loadProperties("application.properties").getProperty("EnableMetrics"));
        }
        return active;
    }

    /** Records an event of eventType from the widget (its id), with subType and the extra info. */
    public static void reportEvent(LuaTable widget, String eventType, String subType, JSONObject extraInfo) {
        JSONObject event = new JSONObject();
        try {
            // The widget id is stringified, so a missing id is stored as "null".
            event.put("type", eventType).put("subType", subType).put("id", String.valueOf(widget.getTable("id")))
                    .put("ts", System.currentTimeMillis()).put("extra", extraInfo);
        } catch (JSONException e) {
            // A put failure is only logged, and the partly filled event is still stored.
            KonyApplication.getLogger().log(0, "MetricsReporter", e.toString());
        }
        // events is a plain ArrayList, so readers must also lock on it.
        synchronized (events) {
            events.add(event);
        }
        KonyApplication.getLogger().log(1, "MetricsReporter", event.toString());
    }
}
