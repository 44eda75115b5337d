/*
 * Floating bar that offers copy and delete for a question card. Any tap on it first hides the bar,
 * and a tap on the copy or delete label then passes the cardView field to the Callback registered
 * through setCallBack.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.utils.ClickUtils;

public class QuestionEditFlowBar extends RelativeLayout implements View.OnClickListener {
    private View bar;
    private TextView copyView;
    private TextView deleteView;
    private QuestionCardView cardView;
    private Callback callback;

    public QuestionEditFlowBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public QuestionEditFlowBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuestionEditFlowBar(Context context) {
        super(context);
        initView(context);
    }

    private void hide() {
        setVisibility(GONE);
    }

    public void setCallBack(Callback callback){
        this.callback = callback;
    }

    private void initView(Context ctx) {
        inflate(ctx, R.layout.question_edit_flow_bar, this);
        bar = findViewById(R.id.bar);
        copyView = findViewById(R.id.msg_copy);
        copyView.setOnClickListener(this);
        deleteView = findViewById(R.id.msg_delete);
        deleteView.setOnClickListener(this);
        // The bar itself listens too, so a tap on its empty area just hides it without any
        // callback.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat tap is dropped and leaves the bar visible.
        if (ClickUtils.isFastClick()){
            return;
        }
        // Hiding happens before the callback and also when no callback has been set.
        hide();
        if (!(callback == null)){
            if (v == copyView){
                callback.onCopy(cardView);
            }else if(v == deleteView){
                callback.onDelete(cardView);
            }
        }

    }

    public interface Callback {
        void onCopy(QuestionCardView cardView);
        void onDelete(QuestionCardView cardView);
    }
}
