package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;

/**
 * A game event sent to the platform. The server group and role are first turned into the
 * server code (WGSDK.toServerCode), then the event's own request is sent with it.
 */
public abstract class AppEvent {
    private final String serverGroup;
    private final String roleId;

    protected AppEvent(String serverGroup, String roleId) {
        this.serverGroup = serverGroup;
        this.roleId = roleId;
    }

    protected abstract ApiCall<ApiResponse> request(String serverCode);

    public void execute(final EventCallback callback) {
        WGSDK.get().toServerCode(serverGroup, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String serverCode) {
                request(serverCode).enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        callback.onEventResponse(null);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        callback.onEventResponse(error);
                    }
                });
            }

            @Override
            public void onFailed(EventError error) {
                callback.onEventResponse(error);
            }
        });
    }
}
