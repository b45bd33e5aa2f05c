/*
 * Runs the account-bind flow for an AccountBindView. bind stores the account and shows loading.
 * For a Google or Facebook user context it then sends one bindAccount request; otherwise it walks
 * the AccountInfo state sequence with one request per state. stateCallback advances the state
 * after each success and sends the next request until Done. At Done it saves the returned tokens
 * and login, notifies the SDK with the old and new ids, and reports success. Both callbacks read
 * the shared account field, so bind must set it before any request goes out, and every failure
 * goes to view.showError.
 */
package com.obmevio.android.widget.account;

import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.model.AccountInfo;
import com.obmevio.android.widget.view.AccountBindView;

public class AccountBindPresenter {
    private AccountBindView view;
    /**
     * The response of the bindMember call that moved the account into Freeze. It is kept so the
     * Done step reads its tokens and platform id from that response rather than from the freeze
     * call's response.
     */
    private ApiResponse pendingResponse;
    private AccountInfo account;

    public AccountBindPresenter(AccountBindView view) {
        this.view = view;
    }

    /**
     * Sends the request for the account's current state, and every one is answered by
     * stateCallback. New registers the name and hash, Old binds them to the guest account id, and
     * Freeze sends freeze for that guest id with the md5 of the context password. Done sends
     * nothing, which ends the chain.
     */
    private void requestForState() {
        switch (this.account.getState()) {
            case New:
                ApiClient.getInstance().getMemberApi()
                        .register(this.account.getAccountName(), this.account.getPasswordHash())
                        .enqueue(stateCallback);
                break;
            case Old:
                ApiClient.getInstance().getGuestApi()
                        .bindMember(this.account.getAccountId(), this.account.getAccountName(), this.account.getPasswordHash())
                        .enqueue(stateCallback);
                break;
            case Freeze:
                ApiClient.getInstance().getGuestApi()
                        .freeze(this.account.getAccountId(), StringUtils.md5(WGSDK.get().getUserContext().getPassword()))
                        .enqueue(stateCallback);
                break;
            case Done:
            default:
                break;
        }
    }

    public void bind(AccountInfo account) {
        this.account = account;
        this.view.showLoading();

        // Google or Facebook users get a single bindAccount call handled by bindCallback, and
        // everyone else goes through the state chain.
        if (WGSDK.get().getUserContext().isGoogleOrFacebook()) {
            ApiClient.getInstance().getMemberApi()
                    .bindAccount("", this.account.getAccountName(), this.account.getPasswordHash(), WGSDK.get().getUserContext().getZone(), WGSDK.get().getUserContext().getPhone())
                    .enqueue(bindCallback);
        } else {
            this.requestForState();
        }
    }

    private ApiCallback<ApiResponse> bindCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            AccountBindPresenter.this.view.onBindSuccess();
            WGSDK.get().getUserContext().saveLogin(LoginType.ObmeVio,
                    AccountBindPresenter.this.account.getAccountName(),
                    AccountBindPresenter.this.account.getPasswordHash());

            AccountBindPresenter.this.view.navigateBack();
            AccountBindPresenter.this.view.navigateBack();
            AccountBindPresenter.this.view.navigateBack();
        }

        @Override
        public void onFailed(EventError t) {
            AccountBindPresenter.this.view.showError(t.getMessage());
        }
    };

    private ApiCallback<ApiResponse> stateCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            // Advancing before the switch means the cases name the step that comes next. Example
            // without a guest-login listener: register succeeds, New becomes Old and bindMember is
            // sent. Its success gives Freeze, so the response is stored and freeze is sent, and
            // that success gives Done.
            AccountBindPresenter.this.account.advanceState();

            switch (AccountBindPresenter.this.account.getState()) {
                case Freeze:
                    AccountBindPresenter.this.pendingResponse = response;
                    AccountBindPresenter.this.requestForState();
                    break;
                case Done:
                    // Prefers the response stored at Freeze. When a guest-login listener exists,
                    // Old goes straight to Done, nothing is stored in this pass, and the current
                    // bindMember response supplies the data.
                    ResponseData info = (AccountBindPresenter.this.pendingResponse != null ? AccountBindPresenter.this.pendingResponse : response).getData();
                    Log.d(WGSDK.TAG, "notify account success with old id: " + AccountBindPresenter.this.account.getAccountId() + " and new id: "+ info.getPlatformUid());
                    WGSDK.get().getUserContext().saveTokens(info.getAccessToken(),
                            info.getRefreshToken(),
                            info.getAccessTokenExpired()).saveLogin(LoginType.ObmeVio,
                            AccountBindPresenter.this.account.getAccountName(),
                            AccountBindPresenter.this.account.getPasswordHash());
                    WGSDK.get().notify(AccountBindPresenter.this.account.getAccountId(), info.getPlatformUid(), info.getAccessToken());
                    AccountBindPresenter.this.view.onBindSuccess();
                    AccountBindPresenter.this.view.navigateBack();
                    AccountBindPresenter.this.view.navigateBack();
                    break;
                default:
                    AccountBindPresenter.this.requestForState();
                    break;
            }
        }

        @Override
        public void onFailed(EventError t) {
            AccountBindPresenter.this.view.showError(t.getMessage());
        }
    };
}
