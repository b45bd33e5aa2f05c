package com.obmevio.android.event;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;

/**
 * The player stayed logged in on a day: task/add-value of type "login_continue" with the date.
 */
public class LoginContinueEvent extends AppEvent {
    private final String date;

    public LoginContinueEvent(String serverCode, String date) {
        super(serverCode, "");
        this.date = date;
    }

    @Override
    protected ApiCall<ApiResponse> request(String serverCode) {
        return ApiClient.getInstance().getTaskApi().addValue("", serverCode, "login_continue", date);
    }
}
