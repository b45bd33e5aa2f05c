package com.obmevio.android.auth.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.auth.model.UserSession;

/**
 * Login UI fragment extends QuickLoginFragment {@link QuickLoginFragment},
 * showing the account of the current user.
 */
public class LoginFragment extends QuickLoginFragment {
    /**
     * The TextView showing the user account
     */
    private TextView accountText;

    /**
     * The TextView showing the user ID
     */
    private TextView idText;

    /**
     * The user session handler
     */
    private UserSession userContext;

    /**
     * Whether to hide the bottom four buttons in the current layout, and just
     * show the user information.
     */
    private boolean simple;

    /**
     * Returns the user account icon resource according to his/her login type
     * @param loginType the login type
     * @return the account icon resource
     */
    private int getAccountIcon(LoginType loginType) {
        // Guest, Unknow and any other type all fall through to the guest icon.
        int icon;

        switch (loginType) {
            case ObmeVio:
                icon = R.drawable.obmevio_pic;
                break;
            case Google:
                icon = R.drawable.google_plus_pic;
                break;
            case Facebook:
                icon = R.drawable.facebook_pic;
                break;
            case Guest:
            default:
                icon = R.drawable.guest_pic;
        }

        return icon;
    }

    @Override
    protected void setupViews(View view) {
        // Must run first: the parent assigns every button field and its default listener, which
        // this method then adjusts.
        super.setupViews(view);

        // userContext is set in onAttach, which always runs before onCreateView, so it is non-null
        // here.
        userPhotoButton.setImageResource(getAccountIcon(userContext.getLoginType()));

        accountText = (TextView) view.findViewById(R.id.wg_account);
        accountText.setText(userContext.getAccountDisplayName());

        idText = (TextView) view.findViewById(R.id.wg_id_content);
        idText.setText(userContext.getAccount());

        // Replaces the parent's quick-login handler, so on this screen the same button switches
        // account instead.
        quickLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwitchAccount();
            }
        });

        // INVISIBLE keeps the buttons' layout space so the user information stays in place. This
        // also overrides the recover button visibility set by the parent.
        if (simple) {
            googleButton.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
            wgButton.setVisibility(View.INVISIBLE);
            recoverButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_auth_login;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read once per attach; a later session change is not reflected until the fragment is
        // attached again.
        userContext = WGSDK.get().getUserContext();

        // Without arguments, or without the "simple" key, the full layout with all buttons is
        // shown.
        if (getArguments() != null) {
            simple = getArguments().getBoolean(WGLoginActivity.EXTRA_SIMPLE);
        }
    }
}
