// Stand-in for the Baidu map SDK's PoiSearch: searches the stand-ins' own small place list (PlaceList)
// by keyword within a city and answers the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search by keyword.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the places of the option's city (either name may leave out the "市") whose name or
     * address holds the keyword, and posts the asked page to the listener; the page's list is null
     * when nothing is found. Returns true: the search is started.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PlaceList.Place place : PlaceList.all()) {
            boolean inCity = place.city.startsWith(option.city) || option.city.startsWith(place.city);
            if (inCity && (place.name.contains(option.keyword) || place.address.contains(option.keyword))) {
                found.add(place.toPoiInfo());
            }
        }
        int from = option.pageNum * option.pageCapacity;
        int to = Math.min(found.size(), from + option.pageCapacity);
        final PoiResult result = new PoiResult(from < to ? new ArrayList<>(found.subList(from, to)) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
