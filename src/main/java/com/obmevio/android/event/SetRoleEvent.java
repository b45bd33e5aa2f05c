package com.obmevio.android.event;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;

/**
 * A role was created or entered: member/set-role with its name and the player's game uid.
 */
public class SetRoleEvent extends AppEvent {
    private final String roleName;
    private final String platformUid;

    public SetRoleEvent(String zoneId, String roleName, String platformUid, String roleId) {
        super(zoneId, roleId);
        this.roleName = roleName;
        this.platformUid = platformUid;
    }

    @Override
    protected ApiCall<ApiResponse> request(String serverCode) {
        return ApiClient.getInstance().getMemberApi().setRole("", serverCode, roleName, platformUid);
    }
}
