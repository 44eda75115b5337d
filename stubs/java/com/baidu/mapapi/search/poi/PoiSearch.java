// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiSearch): a city search filters
// the stand-in's place table (search.core.PlaceTable) by city and keyword and answers the asked
// first page on the main looper, as the SDK does after its network call.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.city == null || option.keyword == null) {
            throw new IllegalArgumentException("option, city and keyword can not be null");
        }
        List<PoiInfo> found = PlaceTable.search(option.city, option.keyword);
        int to = Math.min(found.size(), Math.max(1, option.pageCapacity));
        final PoiResult result = new PoiResult(to > 0 ? new ArrayList<PoiInfo>(found.subList(0, to)) : null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
