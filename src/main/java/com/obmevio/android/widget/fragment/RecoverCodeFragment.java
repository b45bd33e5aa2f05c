/*
 * Displays the current user's account type, ID and recover code from userContext, each written as
 * a label, a full-width colon and the value.
 */
package com.obmevio.android.widget.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;

public class RecoverCodeFragment extends BaseWidgetFragment {
    private TextView typeView;
    private TextView idView;
    private TextView recoverCodeView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_show_recover;
    }

    @Override
    protected void initViews(View root) {
        this.typeView = (TextView) root.findViewById(R.id.wg_showrecover_type);
        this.typeView.setText(getString(R.string.wgstring_account_type) + "：" + userContext.getAccountDisplayName());

        this.idView = (TextView) root.findViewById(R.id.wg_showrecover_id);
        this.idView.setText("ID：" + userContext.getAccount());

        this.recoverCodeView = (TextView) root.findViewById(R.id.wg_showrecover_recovercode);
        // The recover code shown is the password held in the user context.
        this.recoverCodeView.setText(getString(R.string.wgstring_recover_code) + "：" + userContext.getPassword());
    }
}
