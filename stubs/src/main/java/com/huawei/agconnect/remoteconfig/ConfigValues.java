// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.agconnect.remoteconfig;

import java.util.Collections;
import java.util.Map;

/** Values fetched from the server (none can be fetched here, so the last fetched set is empty). */
public class ConfigValues {
    final Map<String, Object> values;

    ConfigValues(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }
}
