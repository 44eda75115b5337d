/*
 * Lets the user pick question tags from a server-supplied list and hands the picks back to the
 * caller. The starting selection comes from the intent extras. loadTags fetches every tag, marks
 * each one found in that selection, and gives them to TagAdapter, which draws selected and
 * unselected tags differently. Tapping a grid cell toggles that tag's flag in place, and the
 * submit button collects the flagged tags from the adapter and puts them back under the same extra
 * key. A failed load or a missing selection closes the screen, and the scroll offset is kept
 * across pause and resume.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.base.widget.FixHeightGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.model.QuestionTagModel;
import com.zaldetix.xy.question.request.ResourceRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTagSelectActivity extends BaseActivity implements View.OnClickListener{

    private ScrollView scrollView;
    private FixHeightGridView tagGrid;
    /**
     * Replaced in initData by the list from the intent extras; that call can give null when the
     * key is absent, which initView checks before loading.
     */
    private ArrayList<QuestionTagModel> selectedTags = new ArrayList<>();
    private TagAdapter adapter;
    /**
     * Vertical offset saved in onPause and reapplied in onResume; it starts at 0, the top.
     */
    private int scrollPosition = 0;


    /**
     * Fetches the full tag list and marks which tags are already chosen. The callback keeps its
     * own list: parseData fills it, and onSuccess moves it into the adapter with one addAll, so
     * the grid is filled only after the whole reply is parsed. Both failure paths close the
     * screen, since there is nothing to choose from.
     */
    private void loadTags(final ArrayList<QuestionTagModel> selected) {
        showLoading();

        ResourceRequest req = new ResourceRequest();
        req.addParam("need", "qtags");
        apiClient.send(req, new ApiCallback() {
            ArrayList<QuestionTagModel> tags = new ArrayList<>();


            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
                ToastHelper.getInstance().setText("数据加载失败!").show();
                finish();
            }

            @Override
            public void onSuccess(String jsonString, boolean fromCache) {
                super.onSuccess(jsonString, fromCache);
                // errNo is the status that the ApiCallback base keeps for the reply; any value
                // other than 0 is handled like a network error.
                if (errNo == 0) {
                    adapter.addAll(tags);
                } else {
                    ToastHelper.getInstance().setText("数据加载失败!").show();
                    finish();
                }

                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONArray jsonArray = data.optJSONArray("qtags");
                if (jsonArray != null) {
                    final int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        QuestionTagModel model = new QuestionTagModel(jsonArray.optJSONObject(i));
                        // indexOf compares with equals, so a tag is pre-selected when an equal
                        // model is in the caller's list, not only when it is the same object.
                        model.selected = selected.indexOf(model) >= 0;
                        tags.add(model);
                    }
                }

            }

        });


    }

    private void saveScrollPosition() {
        if (scrollView != null) {
            scrollPosition = scrollView.getScrollY();
        }
    }

    private void restoreScrollPosition() {
        if (scrollView != null) {
            // Posted rather than applied at once, so the scroll runs after any pending layout; a
            // direct scrollTo before the content is measured could be clamped to a smaller range.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollPosition);
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_question_select_tag);
        scrollView = findViewById(R.id.scroll);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setSubmitButtonText("完成");
        titleBar.setBackButtonText("返回");
        titleBar.setTitle("添加标签");


        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused as the result, so any other extras it carried go
                // back to the caller unchanged, while the tag list under the same key is replaced
                // by the current picks.
                Intent data = QuestionTagSelectActivity.this.getIntent();
                data.putExtra("BUNDLE_questionTagModels", adapter.getSelectedTags());
                QuestionTagSelectActivity.this.setResult(8, data);
                QuestionTagSelectActivity.this.finish();
            }
        });

        tagGrid = findViewById(R.id.hot);
        adapter = new TagAdapter(this);
        tagGrid.setAdapter(adapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionTagModel tag = adapter.getItem(position);
                // Flips the flag on the adapter's own model, so getSelectedTags sees the change
                // with no other bookkeeping; notifyDataSetChanged then redraws the colours.
                tag.selected = !tag.selected;
                adapter.notifyDataSetChanged();
            }
        });


        if (selectedTags == null) {
            finish();
            ToastHelper.getInstance().setText("数据有误！").show();
        } else {
            loadTags(selectedTags);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            selectedTags = b.getParcelableArrayList("BUNDLE_questionTagModels");
        }
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.saveScrollPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.restoreScrollPosition();
    }



    static class TagAdapter extends RemovableArrayAdapter<QuestionTagModel> {

        /**
         * Both colours are resolved once from the application's resources when the adapter is
         * built, not for each row.
         */
        private int selectedTextColor = PDApplication.getInstance().getResources().getColor(R.color.master_white_color);
        private int unselectedTextColor = PDApplication.getInstance().getResources().getColor(R.color.master_text_color_1);

        public TagAdapter(Context context) {
            super(context, R.layout.view_question_tag, new ArrayList<QuestionTagModel>());
        }

        /**
         * Walks the adapter items in display order and returns a new list of the flagged ones; an
         * empty grid or no picks gives an empty list, never null.
         */
        public ArrayList<QuestionTagModel> getSelectedTags() {
            ArrayList<QuestionTagModel> selected = new ArrayList<>();
            final int len = this.getCount();
            for (int i = 0; i < len; i++) {
                if(this.getItem(i).selected) {
                    selected.add(getItem(i));
                }
            }
            return selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so only a new row is
            // inflated. Every row is then fully restyled, because a recycled view still shows the
            // previous item's background, text and colour.
            if(convertView == null) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_question_tag, null);
                holder = new ViewHolder();
                holder.textView = tv;
                tv.setTag(holder);
                convertView = tv;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            QuestionTagModel model = this.getItem(position);
            holder.textView.setBackgroundResource(model.selected? R.drawable.btn_black_round : R.drawable.btn_white_round);
            holder.textView.setText(model.text);
            holder.textView.setTextColor(model.selected ? selectedTextColor : unselectedTextColor);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
