/*
 * Shared base for the widget screens. onCreateView inflates the subclass layout, wires an optional
 * header button to navigateBack, loads the SDK session into userContext and then calls initViews.
 * It also implements the ProgressView loading and error display through one lazily created
 * DialogHelper, and pushes new screens with navigateTo. Subclasses supply only getLayoutRes and
 * initViews.
 */
package com.obmevio.android.widget.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.PermissionUtils;
import com.obmevio.android.widget.view.ProgressView;

public abstract class BaseWidgetFragment extends Fragment implements ProgressView {
    protected UserSession userContext;
    private DialogHelper loadingDialog;

    /**
     * Created on first use, because getActivity is only available once the fragment is attached;
     * later calls reuse the same helper.
     */
    private DialogHelper getDialogHelper() {
        if (loadingDialog == null) {
            loadingDialog = new DialogHelper(getActivity());
        }
        return loadingDialog;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Adds each step to the back stack, so navigateBack (the header button) returns to the previous
     * screen.
     */
    protected void navigateTo(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected abstract void initViews(View view);

    @Override
    public void showError(String message) {
        // Hiding first means the loading dialog of a failed request does not stay up under the
        // alert.
        hideLoading();
        getDialogHelper().showAlert(message);
    }

    /**
     * Leaves the screen: it calls PermissionUtils.release for this fragment, then pops the back
     * stack.
     */
    @Override
    public void navigateBack() {
        PermissionUtils.release(this);
        getFragmentManager().popBackStack();
    }

    @Override
    public void showLoading() {
        getDialogHelper().showLoading();
    }

    public void hideLoading()
    {
        getDialogHelper().hideLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutRes(), container, false);
        Button headerButton = (Button) view.findViewById(R.id.button_header);
        // Layouts without a button_header get no back handler.
        if (headerButton != null)
        {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
        // Must run before initViews, because subclasses such as AccountInfoFragment read
        // userContext there.
        userContext = WGSDK.get().getUserContext();
        initViews(view);
        return view;
    }
}
