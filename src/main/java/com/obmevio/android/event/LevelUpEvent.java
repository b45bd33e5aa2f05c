/*
 * Reports a role's new level: AppEvent.execute first turns the zone and role into a server code,
 * then request sends it with type "level" and the level string.
 */
package com.obmevio.android.event;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;

/**
 * A role reached a level: task/add-value of type "level".
 */
public class LevelUpEvent extends AppEvent {
    private final String level;

    public LevelUpEvent(String zoneId, String level, String roleId) {
        super(zoneId, roleId);
        this.level = level;
    }

    @Override
    protected ApiCall<ApiResponse> request(String serverCode) {
        return ApiClient.getInstance().getTaskApi().addValue("", serverCode, "level", level);
    }
}
