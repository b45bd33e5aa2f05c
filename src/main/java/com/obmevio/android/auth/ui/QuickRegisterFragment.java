package com.obmevio.android.auth.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.utility.StringUtils;

/**
 * Quick register UI fragment extends {@link BaseAuthFragment}, allowing
 * a user to go to the quick registration with ObmeVio account.
 */
public class QuickRegisterFragment extends BaseAuthFragment {

    /**
     * The input field to set WG account ID
     */
    private EditText accountInput;

    /**
     * The input field to set WG account password
     */
    private EditText passwordInput;

    /**
     * The play button to register a WG account and log in with it.
     */
    private Button registerAndPlayButton;

    /**
     * The checkbox for the user to check the terms and policies.
     */
    private CheckBox termsCheckBox;

    /**
     * Shows the specified message in Alert
     * @param resId the resource ID of the string to show
     */
    private void showAlert(@StringRes int resId) {
        // A null click listener on the positive button only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(resId)
                .setPositiveButton(R.string.wgstring_confirm, null)
                .show();
    }

    @Override
    protected void setupViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.wg_register_account);

        passwordInput = (EditText) view.findViewById(R.id.wg_register_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        registerAndPlayButton = (Button) view.findViewById(R.id.wg_register_and_play_button);
        registerAndPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // termsCheckBox is assigned later in this method, but clicks can only arrive after
                // setupViews returns, so it is set by then.
                if (!termsCheckBox.isChecked()) {
                    showAlert(R.string.wgstring_terms_of_service_warning);
                    return;
                }

                // Type 0 marks registration, which logs in with the new ObmeVio account.
                listener.onLogin(
                        0,
                        LoginType.ObmeVio,
                        accountInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        });

        // Terms and policies checkbox
        termsCheckBox = (CheckBox) view.findViewById(R.id.checkbox_register);
        TextView termsTextView = (TextView) view.findViewById(R.id.textview_register_hint);
        // Without LinkMovementMethod the anchors render as text but do not respond to taps.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The format string takes four arguments: an opening and closing anchor tag around each of
        // its two links.
        termsTextView.setText(StringUtils.fromHtml(getString(
                R.string.wgstring_terms_and_policy_checked,
                "<a href=\"https://www.gamesite.example/member/policy\">",
                "</a>",
                "<a href=\"https://www.gamesite.example/member/policyperson\">",
                "</a>")));
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_auth_quick_register;
    }
}
