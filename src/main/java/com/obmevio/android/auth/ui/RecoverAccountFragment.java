package com.obmevio.android.auth.ui;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.auth.model.LoginType;

/**
 * Account recovery UI fragment extends {@link BaseAuthFragment}, allowing
 * a user to recover his/her account
 */
public class RecoverAccountFragment extends BaseAuthFragment {

    /**
     * The input field to set account ID
     */
    private EditText accountInput;

    /**
     * The input field to set password
     */
    private EditText passwordInput;

    /**
     * The confirm button
     */
    private Button confirmButton;

    @Override
    protected void setupViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.wg_recover_account);

        passwordInput = (EditText) view.findViewById(R.id.wg_recover_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        confirmButton = (Button) view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery reports type 2 with LoginType.Guest, unlike the other forms, which use
                // ObmeVio.
                listener.onLogin(
                        2,
                        LoginType.Guest,
                        accountInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        });
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_auth_recover_account;
    }
}
