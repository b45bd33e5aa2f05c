package com.obmevio.android.widget.model;

import com.obmevio.android.api.response.QuestionTypeData;

import java.io.Serializable;

/**
 * The choices of the three support request steps, handed from step to step in the arguments.
 */
public class QuestionInfo implements Serializable {
    public String serverId;
    public int categoryId;
    public QuestionTypeData questionType;
}
