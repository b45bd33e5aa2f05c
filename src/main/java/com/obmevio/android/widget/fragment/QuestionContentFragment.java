/*
 * Last step of the question form: it reads the QuestionInfo passed under BUNDLE_QUESTION_INFO and
 * prefills the text box with the chosen type's content. On send it posts the server id, the
 * category id, the numeric type id and the edited text. Success shows the success string and
 * clears the widget fragments, and failure shows the server message.
 */
package com.obmevio.android.widget.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.model.QuestionInfo;

public class QuestionContentFragment extends BaseWidgetFragment {
    private EditText contentInput;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_question_step3;
    }

    @Override
    protected void initViews(View root) {
        final QuestionInfo questionInfo = (QuestionInfo) getArguments().getSerializable("BUNDLE_QUESTION_INFO");

        contentInput = (EditText) root.findViewById(R.id.edittext_question);
        // questionType was set by the type spinner in QuestionCategoryFragment, whose Next button
        // only opens this screen once a type position other than 0 is selected.
        contentInput.setText(questionInfo.questionType.getContent());

        ((Button) root.findViewById(R.id.button_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getMemberApi().sendQuestion("",
                    questionInfo.serverId,
                    questionInfo.categoryId,
                    Integer.parseInt(questionInfo.questionType.getId()),
                    "",
                    contentInput.getText().toString()).enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The reply can arrive after the fragment is detached, and getString and
                        // showError need it attached, so the message is skipped in that case.
                        // Clearing the fragments still runs either way.
                        if (isAdded()) {
                            showError(getString(R.string.wgstring_request_question_success));
                        }
                        WGSDK.get().clearFragmentsQuickly();
                    }

                    @Override
                    public void onFailed(EventError t) {
                        if (isAdded()) {
                            showError(t.getMessage());
                        }
                    }
                });
            }
        });
    }
}
