package com.zaldetix.xy.check;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.check.ui.CheckSearchActivity;
import com.zaldetix.xy.check.ui.HuaFeiActivity;
import com.zaldetix.xy.check.ui.NongYaoActivity;
import com.zaldetix.xy.user.ui.NongChaChaActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 农查查: search the register for a pesticide or a fertilizer and open its card's details. */
@RunWith(RobolectricTestRunner.class)
public class CheckSearchActivityTest {

    @Test
    public void searchesPesticidesAndFertilizersAndOpensTheirDetails() throws Exception {
        AppHost.login(AppHost.boot(), 1001);
        Activity cha = AppHost.openMineRow("农查查");
        assertTrue(String.valueOf(cha), cha instanceof NongChaChaActivity);
        cha.findViewById(R.id.chaNongYao).performClick();
        Activity search = AppHost.followNext(cha);
        assertTrue(String.valueOf(search), search instanceof CheckSearchActivity);

        ((EditText) search.findViewById(R.id.check_search_input)).setText("吡虫啉");
        search.findViewById(R.id.check_search_button).performClick();
        AppHost.settle(1000);
        tap(AppHost.viewWithText(search, "吡虫啉可湿性粉剂(PD20080001)"));
        Activity yao = AppHost.followNext(search);
        assertTrue(String.valueOf(yao), yao instanceof NongYaoActivity);
        List<String> texts = AppHost.texts(yao);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("山东绿丰农药有限公司", "白粉虱", "15-20克/亩", "蚜虫")));

        search.findViewById(R.id.check_tab_huafei).performClick();
        ((EditText) search.findViewById(R.id.check_search_input)).setText("复合肥");
        AppHost.settle(200);
        search.findViewById(R.id.check_search_button).performClick();
        AppHost.settle(1000);
        assertTrue(!AppHost.texts(search).contains("吡虫啉可湿性粉剂(PD20080001)"));
        tap(AppHost.viewWithText(search, "硫酸钾复合肥(鲁农肥(2020)准字0001号)"));
        Activity fei = AppHost.followNext(search);
        assertTrue(String.valueOf(fei), fei instanceof HuaFeiActivity);
        assertTrue(AppHost.texts(fei).toString(), AppHost.texts(fei).contains("小麦、玉米、蔬菜"));
    }

    private static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
