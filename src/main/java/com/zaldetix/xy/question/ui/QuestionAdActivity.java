/*
 * Inflates the activity_question_ad layout in onCreate and has no other behaviour, data loading or
 * listeners.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

public class QuestionAdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_ad);
    }
}
