package com.obmevio.android.widget.view;

public interface ProgressView {
    void showLoading();
    void hideLoading();
    void showError(String message);
}
