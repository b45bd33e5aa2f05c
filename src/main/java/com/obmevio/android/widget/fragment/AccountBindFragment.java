/*
 * Screen where the current session account is linked to an account name and password. initViews
 * sets a label for the login type, reads both fields each time a button is pressed and hands an
 * AccountInfo to the presenter. The presenter reports back through the AccountBindView callbacks
 * such as onBindSuccess. The two buttons differ only in the final boolean of AccountInfo, and
 * Google or Facebook sessions have the bind button hidden, so they can only use register.
 */
package com.obmevio.android.widget.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.widget.account.AccountBindPresenter;
import com.obmevio.android.widget.model.AccountInfo;
import com.obmevio.android.widget.view.AccountBindView;

public class AccountBindFragment extends BaseWidgetFragment implements AccountBindView {
    private TextView typeView;
    private EditText accountField;
    private EditText passwordField;
    private Button bindButton;
    private Button registerButton;
    /**
     * Created when the field is initialised, with this fragment as its view, so it exists before
     * initViews wires the buttons.
     */
    private AccountBindPresenter presenter = new AccountBindPresenter(this);

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_account_bind;
    }

    @Override
    protected void initViews(View view) {
        int typeStringId;
        switch (userContext.getLoginType()) {
            case Google:
                typeStringId = R.string.wgstring_current_account_type_google; break;
            case Facebook:
                typeStringId = R.string.wgstring_current_account_type_fb; break;
            // Any login type other than Google or Facebook falls back to the guest label.
            default:
                typeStringId = R.string.wgstring_current_account_type_guest; break;
        }
        typeView = (TextView) view.findViewById(R.id.textview_account_bind_type);
        typeView.setText(typeStringId);
        accountField = (EditText) view.findViewById(R.id.wg_accountbind_account);
        passwordField = (EditText) view.findViewById(R.id.wg_accountbind_password);
        // Replaces the typeface the layout gives the password field, so it renders in the default
        // font.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bindButton = (Button) view.findViewById(R.id.wg_accountbind_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is read at click time, not at setup, so the latest input is sent;
                // false marks a plain bind.
                presenter.bind(new AccountInfo(userContext.getAccount()
                        , accountField.getText().toString()
                        , passwordField.getText().toString()
                        , false));
            }
        });
        registerButton = (Button) view.findViewById(R.id.wg_accountbind_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the bind button except that the flag is true, which marks a register
                // request.
                presenter.bind(new AccountInfo(userContext.getAccount()
                        , accountField.getText().toString()
                        , passwordField.getText().toString()
                        , true));
            }
        });
        if (userContext.isGoogleOrFacebook()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            bindButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindSuccess() {
        // Success is shown through showError, which hides any loading dialog and opens the alert
        // with this text.
        showError(getString(R.string.wgstring_account_bind_success));
    }
}
