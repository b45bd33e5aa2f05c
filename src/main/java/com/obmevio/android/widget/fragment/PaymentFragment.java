/*
 * Lists the account's payment records. initViews sets up an EmptyRecyclerView with an empty-state
 * view attached. For registered accounts only, it requests the payment log and hands the result to
 * PaymentAdapter.setItems. Each row is filled by PaymentViewHolder.bind, and a search button opens
 * the payment log page in a browser.
 */
package com.obmevio.android.widget.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.view.EmptyRecyclerView;
import com.obmevio.android.widget.view.SpaceItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentFragment extends BaseWidgetFragment {
    /**
     * One static formatter is shared by every row, and the English locale fixes the digits
     * regardless of device settings.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private PaymentAdapter adapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_payment;
    }

    @Override
    protected void initViews(View view) {
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space3)));
        adapter = new PaymentAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.textview_empty));
        if (WGSDK.get().getUserContext().isRegisteredAccount()) {
            ApiClient.getInstance().getMemberApi().getPaymentLog("", "").enqueue(new ApiCallback<PaymentResponse>() {
                @Override
                public void onSuccess(PaymentResponse response) {
                    adapter.setItems(response.getData());
                }

                @Override
                public void onFailed(EventError t) {
                    // Failures go to showError, which hides any loading dialog and shows the
                    // message in an alert.
                    showError(t.getMessage());
                }
            });
        }

        ((Button) view.findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the page to an external app instead of showing it inside the
                // widget.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.portal.example/pay/log")));
            }
        });
    }

    private class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
        private List<PaymentInfo> items = new ArrayList<>();
        private LayoutInflater inflater;

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is taken from the first parent's context and reused for every later
            // row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            return new PaymentViewHolder(inflater.inflate(R.layout.item_payment, parent, false));
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        /**
         * Replaces the whole list. It clears first, treats a null response list as empty, then
         * redraws every row.
         */
        void setItems(List<PaymentInfo> items) {
            this.items.clear();
            if (items != null) {
                // Copying the elements into the adapter's own list means later changes to the
                // response list do not alter the rows.
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PaymentViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView dateView;
        private TextView priceView;
        private TextView statusView;

        PaymentViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.textview_pay_number);
            dateView = (TextView) itemView.findViewById(R.id.textview_pay_date);
            priceView = (TextView) itemView.findViewById(R.id.textview_pay_price);
            statusView = (TextView) itemView.findViewById(R.id.textview_pay_status);
        }

        void bind(PaymentInfo info) {
            numberView.setText(getString(R.string.wgstring_pay_number, info.getOrderPayId()));
            // finished date is in seconds
            dateView.setText(getString(R.string.wgstring_pay_date, DATE_FORMAT.format(info.getExchangeFinishedDate() * 1000L)));
            priceView.setText(getString(R.string.wgstring_pay_price, (int) info.getTwdMoney()));
            // Any status outside -2 to 1 leaves this empty, so the row shows the status label with
            // no value.
            String status = "";
            switch (info.getExchangeStatus()) {
                case -2: status = getString(R.string.wgstring_pay_status_failed); break;
                case -1: status = getString(R.string.wgstring_pay_status_waiting); break;
                case 0: status = getString(R.string.wgstring_pay_status_doing); break;
                case 1: status = getString(R.string.wgstring_pay_status_success); break;
            }

            statusView.setText(getString(R.string.wgstring_pay_status, status));
        }
    }
}
