/*
 * Callbacks a presenter uses to show loading, report an error and go back.
 */
package com.obmevio.android.widget.view;

public interface ProgressView {
    void showLoading();
    void navigateBack();
    void showError(String message);
}
