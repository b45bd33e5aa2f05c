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
 * ObmeVio manual login UI fragment extends {@link BaseAuthFragment},
 * allowing a user, who has registered with a WeGame account, to log into WG.
 */
public class ManualLoginFragment extends BaseAuthFragment {
    /**
     * The input field for ObmeVio account ID
     */
    private EditText accountInput;

    /**
     * The input field for ObmeVio account password
     */
    private EditText passwordInput;

    /**
     * The entering game button
     */
    private Button enterGameButton;

    /**
     * The Account registration button, which navigates the user to the
     * registration UI fragment, if he/she has not registered with a WG account
     * {@link QuickRegisterFragment}
     */
    private Button registerAccountButton;

    @Override
    protected void setupViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.wg_register_account);

        passwordInput = (EditText) view.findViewById(R.id.wg_register_password);
        // Password input types switch the font, so this resets it to match the account field.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // The keyboard shows Done on the last field instead of moving on.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        enterGameButton = (Button) view.findViewById(R.id.wg_enter_game_button);
        enterGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 marks a manual login; registration sends 0 and recovery sends 2. The text
                // is passed untrimmed and unchecked, so empty input reaches the host.
                listener.onLogin(
                        1,
                        LoginType.ObmeVio,
                        accountInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        });

        registerAccountButton = (Button) view.findViewById(R.id.wg_register_account_button);
        registerAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushed onto the back stack, so back returns to this login form.
                navigateTo(new QuickRegisterFragment());
            }
        });
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_auth_manual_login;
    }
}
