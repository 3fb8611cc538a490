// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupID;
    /** "" when the group has none, as the SDK gives it */
    String groupName = "";
    String notification = "";

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNotification() {
        return notification;
    }
}
