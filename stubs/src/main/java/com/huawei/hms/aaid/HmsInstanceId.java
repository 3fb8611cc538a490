// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.common.ApiException;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The anonymous app-instance id is made on the device: a random id kept for this install. */
    public Task<AAIDResult> getAAID() {
        SharedPreferences sp = context.getSharedPreferences("hms_aaid_standin", Context.MODE_PRIVATE);
        String id = sp.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("aaid", id).apply();
        }
        return Task.succeeded(new AAIDResult(id));
    }

    /** A push token needs HMS Core and its server: none here, so no token is issued. */
    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available: no push token");
    }
}
