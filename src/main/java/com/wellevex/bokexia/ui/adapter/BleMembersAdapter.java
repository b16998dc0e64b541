/*
 * Shows the users a lock is shared with, one row each with their mobile and nickname. Each row has
 * a delete icon that asks for confirmation and then has the hosting LockerMainActivity cancel the
 * share for that mobile.
 */
package com.wellevex.bokexia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.ShareUser;
import com.wellevex.bokexia.ui.activity.ble.LockerMainActivity;
import com.wellevex.bokexia.utils.DialogUtils;

import java.util.List;

public class BleMembersAdapter extends BaseAdapter {

    private Context context;
    private List<ShareUser> users;

    public BleMembersAdapter(Context context, List<ShareUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes every row non-selectable and non-clickable through the list, while
        // the delete icon keeps its own click listener.
        return false;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_ble_member, null);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.deleteBtn);
            holder.personInfo = (TextView) convertView.findViewById(R.id.personalInfo);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        initViews(holder);
        return convertView;
    }

    private void initViews(final ViewHolder holder) {
        final ShareUser user = users.get(holder.position);
        holder.personInfo.setText(user.getMobile() + " " + user.getNickname());
        // A new listener replaces the old one on each bind.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showMsgDialog(context, "确认取消该分享？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming does something only when the adapter was built with a
                        // LockerMainActivity as its context; with any other context it has no
                        // effect.
                        if (context instanceof LockerMainActivity)
                            ((LockerMainActivity) context).cancelToShareLock(users.get(holder.position).getMobile());
                    }
                });
            }
        });
    }

    private class ViewHolder {
        int position;
        TextView personInfo;
        ImageView deleteBtn;
    }

}
