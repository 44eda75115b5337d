/*
 * Shows one catalog entry with a name and a category label taken from the model's remark. Tapping
 * the name opens ProductListActivity. qid, msgId and uid are set only by the four-argument
 * constructor (the others leave them 0) and are forwarded as extras along with the model. setInfo
 * stores the model and writes the remark; the name stays empty until setNameTextView is called
 * after setInfo.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.StoreCatalogItemModel;
import com.zaldetix.xy.store.expert.ui.ProductListActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class StoreCatalogItemView extends BaseCardView implements View.OnClickListener{

    private StoreCatalogItemModel model;

    private TextView nameText;

    private TextView categoryText;
    private View categoryLine;
    private int qid;
    private int msgId;
    private int uid;

    public StoreCatalogItemView(Context context, int qid, int msgId, int uid) {
        // The three-argument constructor runs the base setup first; the ids are stored afterwards.
        this(context, null, 0);
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
    }

    public StoreCatalogItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreCatalogItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        nameText = findView(R.id.name);
        nameText.setOnClickListener(this);

        categoryText = findView(R.id.fenlei);
        categoryLine = findView(R.id.fenlei_line);
    }

    public void setSelectedState(boolean isSelected) {

        // Selected hides the label and the divider with INVISIBLE, which keeps their space.
        // hideCategory uses GONE instead and collapses them.
        categoryText.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        categoryLine.setVisibility(!isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideCategory() {
        categoryText.setVisibility(View.GONE);
        categoryLine.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_store_catalog_item;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick())
            return;
        if(view == nameText) {
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            // model is null here if setInfo was never called.
            intent.putExtra("BUNDLE_StoreCatalogItemModel", model);
            intent.putExtra("BUNDLE_QID", qid);
            intent.putExtra("BUNDLE_MSGID", msgId);
            intent.putExtra("BUNDLE_UID", uid);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object object) {
        if(object instanceof StoreCatalogItemModel){
            model = (StoreCatalogItemModel) object;
            categoryText.setText(model.remark);
        }
    }

    public void setNameTextView(String searchName) {
        // Does nothing before setInfo; searchName is passed to buildHighlightedName as given.
        if (model != null) {
            nameText.setText(model.buildHighlightedName(searchName));
        }
    }
}
