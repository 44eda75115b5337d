/*
 * Supplies the pages of the main pager. The page count and titles come from the main_titles string
 * array, and createFragment builds a fresh fragment for each position. Every page the pager
 * instantiates is passed to the PDViewPager together with its position. findMineFragment finds the
 * MineFragment among the fragments the manager already holds.
 */
package com.zaldetix.xy.main.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.ArticleListActivity;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.question.ui.MainFragment;
import com.zaldetix.xy.question.ui.QuestionQualityFragment;

import java.util.List;
import java.util.Locale;

class MainPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final PDViewPager viewPager;
    private final FragmentManager fragmentManager;

    /**
     * These defaults are always replaced in the constructor, so the page count is the length of
     * R.array.main_titles.
     */
    private String[] titles = new String[] { "Recent", "Artists", "Albums" };

    public MainPagerAdapter(Context context, FragmentManager supportFragmentManager, PDViewPager viewPager) {
        super(supportFragmentManager);
        this.fragmentManager = supportFragmentManager;
        this.context = context;
        this.viewPager = viewPager;
        titles = context.getResources().getStringArray(R.array.main_titles);
    }

    /**
     * Positions 0 to 3 map to fixed pages. Every other position falls to the default case and gets
     * a QuestionQualityFragment.
     */
    public BaseFragment createFragment(int position) {
        BaseFragment instance = null;

        switch (position) {
            case 0:
                instance = MainFragment.newInstance(context);
                break;
            case 1:
                instance = new ArticleListActivity();
                break;
            case 2:
                instance = ShopFragment.newInstance(context); // 商城
                break;
            case 3:
                instance = MineFragment.newInstance(context); // 我的
                break;
            default:
                instance = QuestionQualityFragment.newInstance(context);
                break;
        }
        return instance;
    }
    
    /**
     * Only fragments already added to the manager are scanned. Returns null when no MineFragment
     * is attached yet.
     */
    public MineFragment findMineFragment() {
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is in the manager
        // yet, so each call builds a new instance.
        return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array. With four titles, position 5 reads
        // titles[1].
        return titles[position % titles.length].toUpperCase(Locale.SIMPLIFIED_CHINESE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object instance = super.instantiateItem(container, position);
        // The pager keeps the page object for each position, whether it was just created or
        // reattached from the manager.
        viewPager.setObjectForPosition(instance, position);
        return instance;
    }

}
