package com.zaldetix.xy.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.net.RequestManager;

/**
 * Base fragment for the app. The layout of getLayoutResId() is inflated in onCreateView and
 * initViews runs right after; requests go through the fragment's own RequestManager, which is
 * destroyed with the fragment.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The activity the fragment was made for; set by onAttachContext before it is attached and
     * again in onAttach.
     */
    private Context context;
    private RequestManager taskExecutor;
    private View rootView;
    protected BaseTitleBar titleBar;

    protected abstract int getLayoutResId();

    /**
     * 查找控件, 布局加载后调用
     */
    protected void initViews() {
    }

    /**
     * Called each time the fragment becomes visible to the user, which can be before its views
     * exist, and once more when the views of a visible fragment have been made.
     */
    protected void onVisible() {
    }

    public void onAttachContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskExecutor = new RequestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment shown before its views existed gets onVisible again, now with its views.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskExecutor != null) {
            taskExecutor.destroy();
        }
    }

    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) (context != null ? context : getActivity());
    }

    public final RequestManager getTaskExecutor() {
        return taskExecutor;
    }
}
