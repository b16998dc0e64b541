/*
 * Lists place suggestions from the Baidu map SDK, one row per PoiInfo showing its name and
 * address. A tapped entry is reported to an optional OnSuggestListener. The constructor keeps the
 * given list object itself, so rows follow its current contents whenever the list redraws.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.wellevex.bokexia.R;

import java.util.List;

public class PoiSuggestAdapter extends BaseAdapter {

    private List<PoiInfo> suggestionInfos;
    private LayoutInflater inflater;
    private OnSuggestListener suggestListener;

    public PoiSuggestAdapter(Context context, List<PoiInfo> suggestionInfos){
        this.suggestionInfos = suggestionInfos;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The field is read when a row is tapped, so a listener set after the adapter is attached
     * takes effect on the next tap.
     */
    public void setOnSuggestListener(OnSuggestListener suggestListener){
        this.suggestListener = suggestListener;
    }

    @Override
    public int getCount() {
        return suggestionInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_poi_suggest, null);
            holder.name = (TextView) convertView.findViewById(R.id.suggest_name);
            holder.district = (TextView) convertView.findViewById(R.id.suggest_district);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // info is final so the click listener below captures this row's entry. Because the
        // listener is replaced on each bind, recycled views point at their current row.
        final PoiInfo info = suggestionInfos.get(position);
        holder.name.setText(info.name);
        holder.district.setText(info.address);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (suggestListener != null){
                    suggestListener.onSuggestClick(info);
                }
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView district;
    }

    public interface OnSuggestListener{
        void onSuggestClick(PoiInfo poiInfo);
    }
}
