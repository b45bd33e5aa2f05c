package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One support question type of a category: its id, its name (shown in the spinner) and the
 * text that pre-fills the question.
 */
public class QuestionTypeData implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("content")
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return name;
    }
}
