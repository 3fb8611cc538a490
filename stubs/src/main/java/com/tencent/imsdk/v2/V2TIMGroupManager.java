// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class V2TIMGroupManager {
    V2TIMGroupManager() {}

    /** The groups of the list that exist (id only: no name or notice is kept); none of them: ERR_SVR_GROUP_NOT_FOUND. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String id : groupIDList) {
            if (ImStubServer.group(id) == null) continue;
            V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
            result.groupInfo = new V2TIMGroupInfo();
            result.groupInfo.groupID = id;
            results.add(result);
        }
        if (V2TIMManager.getInstance().getLoginUser() == null || results.isEmpty() || callback == null) V2TIMManager.noGroup(callback);
        else V2TIMManager.main().post(() -> callback.onSuccess(results));
    }

    /** The users of memberList who joined the group. */
    public void getGroupMembersInfo(String groupID, List<String> memberList,
                                    V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        Set<String> members = ImStubServer.group(groupID);
        if (V2TIMManager.getInstance().getLoginUser() == null || members == null || callback == null) {
            V2TIMManager.noGroup(callback);
            return;
        }
        List<V2TIMGroupMemberFullInfo> infos = new ArrayList<>();
        for (String id : memberList) {
            if (!members.contains(id)) continue;
            V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
            info.userID = id;
            infos.add(info);
        }
        V2TIMManager.main().post(() -> callback.onSuccess(infos));
    }
}
