/*
 * Phone verification step, reached from the account info screen by Google or Facebook sessions
 * before binding. The send button requests a code for the entered number. The verify button,
 * allowed only once the terms box is checked, submits the number and code. On success it stores
 * the region and phone in the session and moves on to AccountBindFragment. Both requests use the
 * same region code and the purpose string third-bind-verify, and both open a loading dialog that
 * showError or hideLoading later closes.
 */
package com.obmevio.android.widget.fragment;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

public class PhoneVerifyFragment extends BaseWidgetFragment {
    /**
     * Sent with every send and verify request, and saved to the session along with the phone after
     * verification.
     */
    private final String regionCode = "886";
    private EditText phoneField;
    private EditText codeField;
    private Button sendButton;
    private Button verifyButton;
    private CheckBox termsCheck;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_phone_verify;
    }

    @Override
    protected void initViews(View view) {
        phoneField = (EditText) view.findViewById(R.id.edittext_phone);
        codeField = (EditText) view.findViewById(R.id.edittext_verify_code);
        sendButton = (Button) view.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                ApiClient.getInstance().getMemberApi()
                        .sendVerifyCode(regionCode, phoneField.getText().toString(), "third-bind-verify")
                        .enqueue(new ApiCallback<ApiResponse>() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                // The success message goes through showError, which also closes
                                // the loading dialog opened above.
                                showError(getString(R.string.wgstring_send_verify_code_success));
                            }

                            @Override
                            public void onFailed(EventError t) {
                                showError(t.getMessage());
                            }
                        });
            }
        });
        verifyButton = (Button) view.findViewById(R.id.button_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before any network call, so no loading dialog opens while the terms are
                // not accepted.
                if (!termsCheck.isChecked()) {
                    showError(getString(R.string.wgstring_terms_of_service_warning));
                } else {
                    showLoading();
                    // Captured once, so the number saved on success is the one that was verified
                    // even if the field is edited while the request runs.
                    final String phone = phoneField.getText().toString();
                    ApiClient.getInstance().getMemberApi()
                            .verifyCode(regionCode, phone
                                    , "third-bind-verify"
                                    , codeField.getText().toString())
                            .enqueue(new ApiCallback<ApiResponse>() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    // Hidden explicitly because this path does not go through
                                    // showError.
                                    hideLoading();
                                    userContext.saveZoneAndPhone(regionCode, phone);
                                    navigateTo(new AccountBindFragment());
                                }

                                @Override
                                public void onFailed(EventError t) {
                                    showError(t.getMessage());
                                }
                            });
                }
            }
        });

        // Assigned after the listeners are set but still inside initViews, so it is set before any
        // click can reach them.
        termsCheck = (CheckBox) view.findViewById(R.id.checkbox_licence);
        TextView termsText = (TextView) view.findViewById(R.id.textview_licence);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The format string takes four arguments, the opening and closing anchor tags of two
        // links. fromHtml turns them into link spans, and LinkMovementMethod makes taps on them
        // open the links.
        termsText.setText(StringUtils.fromHtml(getString(R.string.wgstring_terms_and_policy_checked
                , "<a href=\"https://www.portal.example/member/policy\">"
                , "</a>"
                , "<a href=\"https://www.portal.example/member/policyperson\">"
                , "</a>")));
    }
}
