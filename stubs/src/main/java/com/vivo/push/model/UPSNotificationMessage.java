// Stand-in for vivo push (not served): no vivo push service exists here, so push can't be turned on and no
// registration id is issued.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/** A pushed notification (none arrives here). */
public class UPSNotificationMessage {
    private final Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }
}
