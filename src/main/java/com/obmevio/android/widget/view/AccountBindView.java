/*
 * Progress view that is also told when an account bind succeeds.
 */
package com.obmevio.android.widget.view;

public interface AccountBindView extends ProgressView {
    void onBindSuccess();
}
