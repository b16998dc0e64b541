/*
 * Lists downloaded park maps recorded as MapVersionInfo rows, showing each park's name and the
 * on-disk size of its map under the app's files directory. Tapping a row opens
 * Search_ShowMapActivity with the row's park code. A long press asks for confirmation and then
 * deletes the map file, the matching LitePal record and the list entry. getView and onDeleteMap
 * build the file path from parkcode and version in the same way, so both must change together.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.ui.activity.search.Search_ShowMapActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.FileSizeUtil;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MapInfoAdapter extends BaseAdapter {
    private Context context;
    private List<MapVersionInfo> mapInfos;
    private LayoutInflater inflater;
    /**
     * Absolute path of the map folder inside the app's files directory, ending in a slash so a
     * parkcode_version name can be appended directly.
     */
    private String mapPathDir;

    public MapInfoAdapter(Context context, List<MapVersionInfo> mapInfos) {
        this.context = context;
        this.mapInfos = mapInfos;
        mapPathDir = context.getFilesDir().getAbsolutePath() + "/map/";
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mapInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mapInfos.get(position);
    }

    /**
     * Uses the record's database id as the item id rather than the position.
     */
    @Override
    public long getItemId(int position) {
        return mapInfos.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MapVersionInfo info = mapInfos.get(position);
        ViewHolder holdler = null;
        if (convertView == null) {
            holdler = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_map, null);
            holdler.nameTv = (TextView) convertView.findViewById(R.id.listitem_map_name);
            holdler.sizeTv = (TextView) convertView.findViewById(R.id.listitem_map_size);
            convertView.setTag(holdler);

        } else {
            holdler = (ViewHolder) convertView.getTag();
        }
        holdler.nameTv.setText(info.getParkname());

        // size type 2 is kilobytes
        holdler.sizeTv.setText(FileSizeUtil.getFileOrFilesSize(mapPathDir + info.getParkcode() + "_" + info.getVersion(), 2) + "KB");
        // Both listeners are replaced on each bind, so a recycled row opens or deletes the map it
        // now shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Search_ShowMapActivity.class);
                intent.putExtra("parkcode", info.getParkcode());
                context.startActivity(intent);
            }
        });

        // Returning true consumes the long press, so the click handler above does not also fire;
        // the deletion runs only from the dialog's button listener.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.showMsgDialog(context, "确定删除此地图？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        onDeleteMap(position);
                    }
                });
                return true;
            }
        });

        return convertView;
    }

    /**
     * Removes a map in three steps: the file, if present; the LitePal row, found by the record's
     * class and id; and the in-memory entry. mapInfos is the caller's list, so the removal shows
     * there too. notifyDataSetChanged rebinds the rows, so the positions captured by the listeners
     * match the shortened list.
     */
    private void onDeleteMap(int position) {
        MapVersionInfo info = mapInfos.get(position);
        String mapPath = mapPathDir + info.getParkcode() + "_" + info.getVersion();
        File file = new File(mapPath);
        if (file.exists()) {
            file.delete();
        }
        DataSupport.delete(info.getClass(), info.getId());
        mapInfos.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView nameTv;
        TextView sizeTv;
    }

}
