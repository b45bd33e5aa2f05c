package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the payment log. The finished date is in epoch seconds; the status is -2 failed,
 * -1 waiting, 0 in progress, 1 done.
 */
public class PaymentInfo {
    @SerializedName("order_pay_id")
    private String orderPayId;
    @SerializedName("exchange_finished_date")
    private long exchangeFinishedDate;
    @SerializedName("twd_money")
    private double twdMoney;
    @SerializedName("exchange_status")
    private int exchangeStatus;

    public String getOrderPayId() {
        return orderPayId;
    }

    public long getExchangeFinishedDate() {
        return exchangeFinishedDate;
    }

    public double getTwdMoney() {
        return twdMoney;
    }

    public int getExchangeStatus() {
        return exchangeStatus;
    }
}
