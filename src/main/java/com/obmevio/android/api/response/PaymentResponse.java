package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of payment/get-list: the envelope with a list of payments as its data.
 */
public class PaymentResponse {
    @SerializedName("data")
    private List<PaymentInfo> data;

    public List<PaymentInfo> getData() {
        return data;
    }
}
