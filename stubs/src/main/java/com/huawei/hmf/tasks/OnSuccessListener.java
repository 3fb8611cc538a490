// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
