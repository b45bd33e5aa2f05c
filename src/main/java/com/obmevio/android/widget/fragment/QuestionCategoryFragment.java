/*
 * Second step of the question form: it fetches question categories and fills a category spinner
 * from the id-to-name map. For the selected category it fills a type spinner from that category's
 * types. Selections are written into the QuestionInfo passed in the arguments, and Next hands it
 * on to QuestionContentFragment under the same key. refreshCategories runs once during setup,
 * before any data exists, and again when the response arrives, so the category list is rebuilt
 * from scratch each time.
 */
package com.obmevio.android.widget.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.obmevio.android.R;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.QuestionTypeData;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.model.QuestionInfo;
import com.obmevio.android.widget.view.PromptArrayAdapter;

import java.util.Map;

public class QuestionCategoryFragment extends BaseWidgetFragment {
    // Data
    private ResponseData categoryData;
    private QuestionInfo questionInfo;

    // Views
    private Spinner categorySpinner;
    private ArrayAdapter<CategoryItem> categoryAdapter;

    private Spinner typeSpinner;
    private ArrayAdapter<QuestionTypeData> typeAdapter;

    /**
     * Spinner entry for one category. ArrayAdapter displays its items through toString, so the
     * name is what the user sees.
     */
    private class CategoryItem {
        String id;
        String name;
        Map<String, QuestionTypeData> types;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Resets and refills the type spinner for the category at index and stores that category's id,
     * parsed to int, in questionInfo. A category with no types map leaves the type list empty and
     * keeps any earlier questionType.
     */
    private void onCategorySelected(int index) {
        typeSpinner.setSelection(0);
        typeAdapter.clear();

        CategoryItem category = categoryAdapter.getItem(index);
        if (category != null) {
            questionInfo.categoryId = Integer.parseInt(category.id);
            if (category.types != null) {
                typeAdapter.addAll(category.types.values());
                questionInfo.questionType = null;
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the category entries from categoryData. Each key of the categories map becomes an
     * item named by its value and paired with the types map under the same key. With no data or no
     * categories, the list is only cleared and refreshed.
     */
    private void refreshCategories() {
        categoryAdapter.clear();
        if (categoryData != null && categoryData.getCategories() != null) {
            for (String categoryId : categoryData.getCategories().keySet()) {
                CategoryItem category = new CategoryItem();
                category.id = categoryId;
                category.name = categoryData.getCategories().get(categoryId);
                if (categoryData.getTypes() != null) {
                    category.types = categoryData.getTypes().get(categoryId);
                }
                categoryAdapter.add(category);
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_question_step2;
    }

    @Override
    protected void initViews(View root) {
        // The request is sent before the spinners are set up, and its success callback calls
        // refreshCategories, which uses categoryAdapter assigned further down in this method.
        ApiClient.getInstance().getMemberApi().getQuestionCategories("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                categoryData = response.getData();
                refreshCategories();
            }

            @Override
            public void onFailed(EventError t) {
                showError(t.getMessage());
            }
        });

        // QuestionContentFragment reads this same key, and both spinner listeners write into this
        // object.
        questionInfo = (QuestionInfo) getArguments().getSerializable("BUNDLE_QUESTION_INFO");

        categorySpinner = (Spinner) root.findViewById(R.id.spinner_category);
        categoryAdapter = new PromptArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, categorySpinner.getPrompt());
        categoryAdapter.setDropDownViewResource(R.layout.item_dropdown);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCategorySelected(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        typeSpinner = (Spinner) root.findViewById(R.id.spinner_type);
        typeAdapter = new PromptArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, typeSpinner.getPrompt());
        typeAdapter.setDropDownViewResource(R.layout.item_dropdown);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked type so Next can forward it and the next screen can prefill
                // its content.
                questionInfo.questionType = typeAdapter.getItem(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Init display data
        refreshCategories();

        ((Button) root.findViewById(R.id.button_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners must be off position 0 before moving on; otherwise the click does
                // nothing.
                if (categorySpinner.getSelectedItemPosition() != 0 && typeSpinner.getSelectedItemPosition() != 0) {
                    Fragment fragment = new QuestionContentFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("BUNDLE_QUESTION_INFO", questionInfo);
                    fragment.setArguments(args);

                    navigateTo(fragment);
                }
            }
        });
    }
}
