/*
 * Shows the session's account type and ID and offers two actions whose visibility depends on the
 * session. Binding is shown for guests and Google or Facebook users, and recovery only for guests
 * when the SDK has no guest login click listener. Bind sends Google or Facebook users to phone
 * verification first and sends guests straight to account binding.
 */
package com.obmevio.android.widget.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

public class AccountInfoFragment extends BaseWidgetFragment {
    private TextView typeView;
    private TextView idView;
    private Button bindButton;
    private Button recoverButton;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_account_info;
    }

    @Override
    protected void initViews(View view) {
        typeView = (TextView) view.findViewById(R.id.wg_accountinfo_type);
        // Label and value are joined with a full-width colon, and the ID line below does the same.
        typeView.setText(getString(R.string.wgstring_account_type) + "：" + userContext.getAccountDisplayName());
        idView = (TextView) view.findViewById(R.id.wg_accountinfo_id);
        idView.setText("ID：" + userContext.getAccount());
        bindButton = (Button) view.findViewById(R.id.wg_accountinfo_bind);
        recoverButton = (Button) view.findViewById(R.id.wg_accountinfo_showrecover);
        // INVISIBLE keeps the hidden buttons' space, so the layout does not shift between session
        // types.
        bindButton.setVisibility(userContext.isGuest() || userContext.isGoogleOrFacebook() ? View.VISIBLE : View.INVISIBLE);
        recoverButton.setVisibility(userContext.isGuest() && !WGSDK.get().hasGuestLoginClickListener() ? View.VISIBLE : View.INVISIBLE);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhoneVerifyFragment moves on to AccountBindFragment after a successful
                // verification, so both paths end at binding.
                navigateTo(userContext.isGoogleOrFacebook() ? new PhoneVerifyFragment() : new AccountBindFragment());
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new RecoverCodeFragment());
            }
        });
    }
}
