package com.obmevio.android.auth.ui;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.model.LoginType;

/**
 * Quick login UI fragment extends {@link BaseAuthFragment}, based on which
 * the {@link LoginFragment} is built.
 */
public class QuickLoginFragment extends BaseAuthFragment {

    /**
     * The protected image button showing the user photo for its subclass
     * {@link LoginFragment} to access.
     */
    protected ImageButton userPhotoButton;

    /**
     * The quick login button for its subclass {@link LoginFragment} to access
     */
    protected Button quickLoginButton;

    /**
     * The Google login button
     */
    protected ImageButton googleButton;

    /**
     * The Facebook login button
     */
    protected ImageButton facebookButton;

    /**
     * The WG login button
     */
    protected ImageButton wgButton;

    /**
     * The account recovery button
     */
    protected ImageButton recoverButton;

    /**
     * The layout must contain all six view IDs below; a missing one makes findViewById return null
     * and the setOnClickListener call throw.
     */
    @Override
    protected void setupViews(View view) {
        userPhotoButton = (ImageButton) view.findViewById(R.id.wg_user_photo);

        quickLoginButton = (Button) view.findViewById(R.id.wg_quick_login_button);
        quickLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuickLogin();
            }
        });

        googleButton = (ImageButton) view.findViewById(R.id.wg_google_button);
        // Google and Facebook logins are delegated to the host activity, while the ObmeVio and
        // recover buttons navigate within the fragment stack.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginTypeSelected(LoginType.Google);
            }
        });

        facebookButton = (ImageButton) view.findViewById(R.id.wg_fb_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginTypeSelected(LoginType.Facebook);
            }
        });

        wgButton = (ImageButton) view.findViewById(R.id.wg_wg_button);
        wgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new ManualLoginFragment());
            }
        });

        recoverButton = (ImageButton) view.findViewById(R.id.wg_recover_button);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new RecoverAccountFragment());
            }
        });

        // Hide the recover button when a guest login click listener is set
        recoverButton.setVisibility(!WGSDK.get().hasGuestLoginClickListener() ?
                View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_auth_login_quickly;
    }
}
