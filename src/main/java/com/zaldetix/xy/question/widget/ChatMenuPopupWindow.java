/*
 * Shows a menu popup with up to two text entries, a cancel item and a finish item, each with a
 * click action supplied by the caller. A click on the content view itself dismisses the popup. The
 * views are looked up in onInflated, so setMenuTexts and both listener setters must be called
 * after that, or they act on null fields.
 */
package com.zaldetix.xy.question.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.BasePopupWindow;
import com.zaldetix.xy.base.ui.BaseActivity;

public class ChatMenuPopupWindow extends BasePopupWindow{
    private TextView cancelMenuText;
    private TextView finishMenuText;
    private View firstLine;

    public void setCancelClickListener(View.OnClickListener inviteClickListener)
    {
        cancelMenuText.setOnClickListener(inviteClickListener);
    }
    public ChatMenuPopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    /**
     * An empty or null string hides its entry, and firstLine is shown or hidden along with the
     * finish entry. Example: setMenuTexts("A", "") shows the cancel entry reading A and hides both
     * the finish entry and firstLine. setMenuTexts("", "B") hides cancel but shows finish and
     * firstLine.
     */
    public void setMenuTexts(String cancle,String finish)
    {
        if(!TextUtils.isEmpty(cancle))
        {
            cancelMenuText.setVisibility(View.VISIBLE);
            cancelMenuText.setText(cancle);
        }else {
            cancelMenuText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(finish))
        {
            finishMenuText.setVisibility(View.VISIBLE);
            firstLine.setVisibility(View.VISIBLE);
            finishMenuText.setText(finish);
        }else {
            finishMenuText.setVisibility(View.GONE);
            firstLine.setVisibility(View.GONE);
        }

    }

    public void setFinishClickListener(View.OnClickListener finishClickListener)
    {
        finishMenuText.setOnClickListener(finishClickListener);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_chat_menu;
    }

    @Override
    protected void onInflated()
    {
        // The listener sits on the root content view, so a click there closes the menu unless a
        // child view with its own click listener takes it first.
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        cancelMenuText = contentView.findViewById(R.id.chat_cancel_menu_text);
        finishMenuText = contentView.findViewById(R.id.chat_finish_menu_text);
        firstLine = contentView.findViewById(R.id.first_line);
    }

    @Override
    public void onRelease()
    {

    }
}
