/*
 * Shows one user search result as a card. initViews binds the child views from the layout named by
 * getLayoutId, and setInfo fills them from a UserModel and wires two tap targets. The list that
 * owns the card toggles the header, the more row, the spacer and the dividers for each position. A
 * user with a non-empty express string gets the two-line root layout; any other user gets the
 * single name line. The more row forwards whatever searchText holds at tap time, so setSearchText
 * must be called before that tap.
 */
package com.zaldetix.xy.search.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.search.ui.UserSearchListActivity;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.TimeFormatter;

public class UserSearchCardView extends BaseCardView {

    private View dividerView;
    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * Last UserModel passed to setInfo; the card's click listener reads user.userId when tapped,
     * so it always opens the most recent bind.
     */
    private UserModel user;
    private View headerView;
    private View headerLineView;

    private View moreView;
    private View moreSpaceView;
    private View moreLineBottomView;
    private View moreLineTopView;
    private View firstDividerView;

    /**
     * Query sent with a tap on the more row; it stays null until setSearchText is called.
     */
    private String searchText;

    /**
     * Holds the name and express lines, and is shown in place of nameView only when the user has
     * an express string.
     */
    private LinearLayout rootLayout;

    private TextView userNameView;
    private TextView appreciationView;

    public UserSearchCardView(Context context) {
        super(context);
    }

    public UserSearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserSearchCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initViews() {
        dividerView = findView(R.id.search_u_divider);
        avatarView = findView(R.id.search_u_av);
        nameView = findView(R.id.search_u_name);
        moreView = findView(R.id.search_u_more);
        moreSpaceView=findView(R.id.search_u_more_space);
        firstDividerView=findView(R.id.search_u_first_divider);
        moreLineTopView=findView(R.id.search_u_more_line_top);
        moreLineBottomView=findView(R.id.search_u_more_line_bottom);

        headerView=findView(R.id.search_u_header);
        headerLineView=findView(R.id.search_u_header_line);

        dividerView = findView(R.id.search_u_divider);

        rootLayout = findView(R.id.search_root);
        userNameView = findView(R.id.search_us_name);
        appreciationView = findView(R.id.search_us_appre);
    }

    /**
     * Header and its line switch together; GONE rather than INVISIBLE so a hidden header takes no
     * space.
     */
    public void setHeaderVisible(boolean visible){
        headerView.setVisibility(visible?View.VISIBLE:View.GONE);
        headerLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the top line follows the more row here; the bottom line is driven by
     * setMoreSpaceVisible together with the spacer.
     */
    public void setMoreVisible(boolean visible){
        moreView.setVisibility(visible?View.VISIBLE:View.GONE);
        moreLineTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMoreSpaceVisible(boolean visible){
        moreLineBottomView.setVisibility(visible?View.VISIBLE:View.GONE);
        moreSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_search_card;
    }

    /**
     * The flag is the reverse of the setXxxVisible methods: true hides the divider and false shows
     * it.
     */
    public void setDividerLine(boolean hide) {
        dividerView.setVisibility(hide?GONE:VISIBLE);
    }

    public void setFirstDividerLine(boolean hide){
        firstDividerView.setVisibility(hide?GONE:VISIBLE);
    }

    @Override
    public void setInfo(Object data) {
        // Data of any other type is ignored, which leaves the card showing its previous bind.
        if(data instanceof UserModel){
            user = (UserModel)data;
            // isEmpty treats null and "" alike, so either one picks the single-line layout; the
            // name goes through highlightMarkers in both branches.
            if(TextUtils.isEmpty(user.express)){
                rootLayout.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(TimeFormatter.highlightMarkers(user.userName));
            }else {
                rootLayout.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                userNameView.setText(TimeFormatter.highlightMarkers(user.userName));
                appreciationView.setText(user.express);
            }
            user.loadAvatar(avatarView, true);

            // The listeners are set again on every bind, replacing the old ones, so a reused card
            // opens the right screen.
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("BUNDLE_SEARCH_TEXT",searchText);
                    intent.setClass(getContext(), UserSearchListActivity.class);
                    getContext().startActivity(intent);
                }
            });
            // innerView comes from BaseCardView; tapping it opens the profile screen with the
            // user's id under BUNDLE_UID.
            innerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent();
                    intent.setClass(getContext(), NewUserInfoActivity.class);
                    intent.putExtra("BUNDLE_UID",user.userId);
                    getContext().startActivity(intent);
                }
            });
        }

    }

    public void setSearchText(String text){
        searchText=text;
    }
}
