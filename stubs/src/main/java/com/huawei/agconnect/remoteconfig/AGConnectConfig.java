// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.agconnect.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import com.huawei.hmf.tasks.Task;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * Remote config: defaults set by the app, merged with applied values. A fetch needs the AppGallery
 * server and always fails here, so only the defaults are ever in force.
 */
public class AGConnectConfig {
    private static final AGConnectConfig INSTANCE = new AGConnectConfig();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> applied = new LinkedHashMap<>();

    public static AGConnectConfig getInstance() {
        return INSTANCE;
    }

    public void applyDefault(Map<String, Object> values) {
        if (values != null) defaults.putAll(values);
    }

    /** Reads defaults from an XML resource: each element with a "key" attribute gives key = its text. */
    public void applyDefault(int xmlResId) {
        Application app = currentApplication();
        if (app == null) return;
        try (XmlResourceParser parser = app.getResources().getXml(xmlResId)) {
            String key = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    key = parser.getAttributeValue(null, "key");
                } else if (ev == XmlPullParser.TEXT && key != null) {
                    defaults.put(key, parser.getText().trim());
                    key = null;
                }
            }
        } catch (Exception e) {
            // a missing or unreadable resource adds no defaults
        }
    }

    public Task<ConfigValues> fetch(long intervalSeconds) {
        return Task.failed(new Exception("remote config server is not reachable"));
    }

    public ConfigValues loadLastFetched() {
        return new ConfigValues(new HashMap<>());
    }

    public void apply(ConfigValues values) {
        if (values != null) applied.putAll(values.values);
    }

    public Boolean getValueAsBoolean(String key) {
        Object value = getMergedAll().get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public Map<String, Object> getMergedAll() {
        Map<String, Object> merged = new LinkedHashMap<>(defaults);
        merged.putAll(applied);
        return merged;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
