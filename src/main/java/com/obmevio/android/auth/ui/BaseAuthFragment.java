package com.obmevio.android.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmevio.android.R;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.utility.PermissionUtils;

/**
 * Base authentication UI fragment which sets up the views and the callbacks
 * of the layout when a user enters. Subclasses should implement two
 * abstract methods to specify the layout resource ID and set up the views.
 */
public abstract class BaseAuthFragment extends Fragment {
    /**
     * The callback for implementations of the authentication button
     * on click actions to perform.
     */
    public interface OnAuthButtonActionListener {
        void onLoginTypeSelected(LoginType loginType);
        void onQuickLogin();
        void onSwitchAccount();
        void onLogin(int type, LoginType loginType, String account, String password);
    }

    /**
     * A listener to be called for button click actions
     */
    protected OnAuthButtonActionListener listener;

    /**
     * Returns the layout resource ID of this fragment
     * @return the layout resource ID
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Allows subclasses to do the housekeeping work for its views and
     * set up all the necessary interactions.
     * @param rootView the root view of this fragment
     */
    protected abstract void setupViews(View rootView);

    // Must attach to OnAuthButtonActionListener parent
    @Override
    public void onAttach(Context context) {
        // The listener is taken from the hosting activity, so a host that does not implement the
        // interface fails here at attach time rather than on the first button click.
        super.onAttach(context);

        if (context instanceof OnAuthButtonActionListener) {
            listener = (OnAuthButtonActionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implements OnAuthButtonActionListener");
        }
    }

    /**
     * Returns the view's for each specific layout respectively according to
     * the layout resource. If this layout has a header with a back button,
     * then it also binds the click action that pops the back stack with
     * {@link #navigateBack}.
     * @param inflater the layout inflater
     * @param container the view's container
     * @param savedInstanceState the saved instance state
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);

        // The header back button is optional; layouts without R.id.button_header simply get no
        // back handler.
        Button backButton = (Button) view.findViewById(R.id.button_header);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }

        // Runs after the back button is bound, so a subclass may replace that handler. The
        // listener field is already set, because onAttach precedes onCreateView.
        setupViews(view);

        return view;
    }

    /**
     * Pops the back stack to remove the current UI fragment,
     * so that the user returns to a previous UI layout that was left.
     */
    protected void navigateBack() {
        // Notifies PermissionUtils before the fragment is popped, while it is still attached.
        PermissionUtils.onNavigateBack(this);
        getFragmentManager().popBackStack();
    }

    /**
     * Replaces the fragment for the fragment container with a new one
     * and add it to the back stack at the same time.
     * @param fragment the fragment to be shown
     */
    protected void navigateTo(Fragment fragment) {
        // The host layout must contain R.id.wg_fragment_container. Adding to the back stack lets
        // navigateBack or the system back key return to the current fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.wg_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
