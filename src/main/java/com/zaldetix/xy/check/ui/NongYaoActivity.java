package com.zaldetix.xy.check.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.check.model.NongYaoModel;
import com.zaldetix.xy.check.widget.NongYaoUseCardView;

/**
 * Details of one registered pesticide. The model is handed over by NongYaoCardView through the
 * static field before the screen starts; without one the screen closes.
 */
public class NongYaoActivity extends BaseSlideActivity {
    public static NongYaoModel nongYaoModel;

    @Override
    protected void initView() {
        super.initView();
        NongYaoModel model = nongYaoModel;
        if (model == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_nongyao);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(model.title);
        titleBar.hideSubmitButton();

        ((TextView) findViewById(R.id.check_name)).setText(model.title);
        ((TextView) findViewById(R.id.check_regno)).setText(model.subTitle);
        ((TextView) findViewById(R.id.check_time)).setText(model.time);
        ((TextView) findViewById(R.id.check_company)).setText(model.company);
        ((TextView) findViewById(R.id.check_content)).setText(model.content);
        ((TextView) findViewById(R.id.check_form)).setText(model.form);
        ((TextView) findViewById(R.id.check_toxicity)).setText(model.toxicity);

        // The first row shows the column header; the rows below alternate two backgrounds.
        LinearLayout useList = findViewById(R.id.check_use_list);
        for (int i = 0; i < model.uses.size(); i++) {
            NongYaoUseCardView row = new NongYaoUseCardView(this, i == 0 ? 0 : (i % 2 == 1 ? 1 : 2));
            row.setInfo(model.uses.get(i));
            useList.addView(row.getInnerView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
