/*
 * Adds a goods item to a shop. Typing in the auto-complete field sends a suggestion query on every
 * text change, and accepted responses replace the dropdown adapter. Picking a suggestion stores it
 * in selectedSuggest, which submitGood reads later. The title bar's submit button sends the field
 * text, the name and the ids of the grid's pictures. On success it posts the returned goods model
 * on the default EventBus and closes the screen. The picture grid depends on onActivityResult
 * being forwarded to it.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.shop.model.ShopGoodSuggestItemModel;
import com.zaldetix.xy.shop.model.ShopGoodSuggestModel;
import com.zaldetix.xy.shop.model.ShopGoodsModel;
import com.zaldetix.xy.shop.request.AddGoodsRequest;
import com.zaldetix.xy.shop.request.SuggestRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodActivity extends BaseSlideActivity {

    private AutoCompleteTextView suggestInput;
    /**
     * Replaced by searchSuggest on each accepted response, so the click listener reads items
     * through this field and always sees the adapter currently on screen.
     */
    private ShopSuggestionAdapter suggestAdapter;

    private EditText nameInput;
    private PicModelSelectGridView picGrid;

    private ShopGoodSuggestItemModel selectedSuggest;

    private final AdapterView.OnItemClickListener suggestClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Keeps the picked suggestion so submitGood can send its wid and wtype. Typing
            // afterwards does not clear it; submitGood sends the ids only while the text matches.
            selectedSuggest = (ShopGoodSuggestItemModel) suggestAdapter.getItem(position);
            suggestInput.setText(selectedSuggest.regNo);
            hideContentKeyboard();
        }
    };
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Any Throwable from opening the dropdown is swallowed, so the search request
                // below still goes out even if the list cannot be shown.
                suggestInput.showDropDown();
            } catch (Throwable e) {
            }
            // Runs on every edit, including the setText done by the suggestion click. Typing "abc"
            // one key at a time sends three requests: "a", "ab" and "abc".
            searchSuggest();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void searchSuggest() {
        SuggestRequest request = new SuggestRequest();
        request.addParam("word", suggestInput.getText().toString());
        apiClient.send(request, new ApiCallback() {
            ShopGoodSuggestModel suggestModel;

            @Override
            public void onSuccess(String response, boolean fromCache) {
                // A nonzero errNo leaves suggestModel unset, so the method must return before
                // reading it.
                if (errNo != 0) {
                    return;
                }
                // Drops stale replies by comparing the word echoed in the response with the
                // field's current text. For example, if the reply for "a" arrives after the user
                // has typed "ab", it is ignored.
                if (!suggestModel.word.equals(suggestInput.getText().toString())) {
                    return;
                }
                // The old adapter is emptied and a fresh one is built from a copy of the items.
                // Setting it on the field shows the new list.
                suggestAdapter.clear();
                ArrayList<Object> data = new ArrayList<Object>();
                data.addAll(suggestModel.items);
                suggestAdapter = new ShopSuggestionAdapter(AddGoodActivity.this, data);
                suggestInput.setAdapter(suggestAdapter);
            }

            @Override
            public void parseData(JSONObject pResponseData, boolean fromCache) throws JSONException {
                super.parseData(pResponseData, fromCache);
                if (errNo == 0) {
                    suggestModel = new ShopGoodSuggestModel(pResponseData);
                }
            }
        });
    }

    private void submitGood() {
        AddGoodsRequest request = new AddGoodsRequest();
        // wid and wtype are sent only when a picked suggestion still matches the field. Free-typed
        // goods send just regno, name and pic.
        if (selectedSuggest != null
                && suggestInput.getText().toString().equals(selectedSuggest.regNo)) {
            request.addParam("wid", selectedSuggest.wordId + "");
            request.addParam("wtype", selectedSuggest.wordType + "");
        }
        // regno is always the raw field text, whether it was typed by hand or filled in from a
        // suggestion.
        request.addParam("regno", suggestInput.getText().toString());
        request.addParam("name", nameInput.getText().toString());
        request.addParam("pic", collectPicIds());
        apiClient.send(request, new ApiCallback() {
            // Created before the request is sent. parseData fills it from the "info" object, and
            // onSuccess posts this same instance.
            final ShopGoodsModel goods = new ShopGoodsModel();
            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                if (errNo == 0) {
                    ToastHelper.getInstance().setText("添加成功!").show();
                    EventBus.getDefault().post(goods);
                    finish();
                }
            }

            @Override
            public void parseData(JSONObject pResponseData, boolean fromCache) throws JSONException {
                super.parseData(pResponseData, fromCache);
                if (errNo == 0) {
                    goods.updateFromJson(pResponseData.optJSONObject("info"));
                }
            }
        });
    }

    /**
     * Joins the grid's picture ids with commas and no trailing separator. Ids 4, 7 and 9 give
     * "4,7,9", and an empty grid gives "".
     */
    private String collectPicIds() {
        StringBuilder sb = new StringBuilder();
        int size = picGrid.getData().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PicModel pic = (PicModel) picGrid.getData().get(i);
                sb.append(pic.id);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_good_detail_edit);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("添加商品");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitGood();
            }
        });
        suggestInput = findViewById(R.id.auto_sug);
        nameInput = findViewById(R.id.good_regname);
        picGrid = findViewById(R.id.submit_top_imagewall);
        // Passes 6 as the grid's maximum size.
        picGrid.setMaxSize(6);
        suggestAdapter = new ShopSuggestionAdapter(this, new ArrayList<Object>());
        suggestInput.setAdapter(suggestAdapter);
        // A threshold of 1 lets the field filter and show suggestions after a single character.
        suggestInput.setThreshold(1);
        // Reopens the dropdown whenever the field gains focus, so earlier results can be seen
        // again without typing.
        suggestInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        suggestInput.showDropDown();
                    } catch (Throwable e) {
                    }
                }
            }
        });
        suggestInput.addTextChangedListener(searchWatcher);
        suggestInput.setOnItemClickListener(suggestClickListener);
        // Posted so the focus request runs after the view is attached. The name field, not the
        // suggestion field, starts with focus.
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the grid can handle results from the activities it launched.
        picGrid.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
