/*
 * Title bar with a search field. The constructor inflates getLayoutId into this RelativeLayout and
 * looks up the header, background, menu button, menu icon and search text views, which the setters
 * then configure. Subclasses can swap the layout by overriding getLayoutId, provided the new
 * layout holds the same ids.
 */
package com.zaldetix.xy.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshController;

public class BaseMainTitleBar extends RelativeLayout {
    protected View translateHeader;
    private TextView searchText;
    private RelativeLayout rootLayout;
    private View menuView;
    private ImageView menuIcon;

    public BaseMainTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from the constructor, so an override executes before the subclass's field
        // initializers have run.
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        translateHeader = findViewById(R.id.translate_header);
        rootLayout = findViewById(R.id.title_bar_root);
        menuView = findViewById(R.id.title_bar_menu);
        menuIcon= findViewById(R.id.title_bar_menu_icon);
        searchText= findViewById(R.id.search_search_text);
    }

    public View getBackGroundView() {
        return rootLayout;
    }

    protected int getLayoutId() {
        return R.layout.title_bar_main;
    }

    public View getTitleMenuBtn() {
        return menuView;
    }

    public void setGotoTop(final RefreshController refreshController) {
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap on the bar itself, rather than on a child that takes the click, scrolls
                // the controlled list back to position 0.
                refreshController.smoothScrollTo(0);
            }
        });
    }
    public void setMenuIcon(int id) {
        menuIcon.setImageResource(id);
    }
    public void setSubmitButtonText(CharSequence text) {
        // Sets the search field's text, not a separate button's.
        searchText.setText(text);
    }
    public void setTitleHintText(CharSequence text) {
        // The hint appears only while the search field is empty.
        searchText.setHint(text);
    }
    public void setTitleMenuBtnOnClick(View.OnClickListener listener) {
        menuView.setOnClickListener(listener);
    }
    public void setmSearchViewOnClick(OnClickListener onClickListener) {
        searchText.setOnClickListener(onClickListener);
    }
}
