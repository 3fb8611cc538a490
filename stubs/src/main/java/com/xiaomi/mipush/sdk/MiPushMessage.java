// Stand-in for Mi Push (not served): no Xiaomi push service exists here, so registering gets no token.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A pushed message as handed to the app in an intent extra (none arrives here). */
public class MiPushMessage implements Serializable {
    private final HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
