/*
 * Binds UserMessage rows to list items and keeps a parallel list of Boolean check flags that uses
 * the same positions. getView reuses one ViewHolder per row view and stores the row's current
 * position in it. updateViews fills the text and the checkbox from that position. A tap toggles
 * the row's checkbox when selection mode is on; otherwise it opens a screen chosen from the
 * message's url or numeric type. A long press asks for confirmation, then hides the message in the
 * database and removes it from both lists, so the owner must keep the two lists the same length.
 */
package com.wellevex.bokexia.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DateHelper;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadMessageListAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * The constructor replaces this empty list with the caller's list object, so additions or
	 * removals on either side show in both.
	 */
	private List<UserMessage> list = new ArrayList<UserMessage>();
    private Context context;
    /**
     * Holds one check flag per row, read and written by position, so it must always be exactly as
     * long as list.
     */
    private List<Boolean> selectList;
    /**
     * When true, checkboxes are visible and a row tap toggles the box instead of navigating.
     */
    private boolean selectFlag = false;

    public LoadMessageListAdapter(Context context, List<UserMessage> list, List<Boolean> selectList,boolean selectFlag) {
        this.context = context;
        this.list = list;
        this.selectList = selectList;
        this.selectFlag=selectFlag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new view is inflated and given a holder; a recycled view already carries its
        // holder in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.message_listviewitemforlist, null);
            holder.ctitle = (TextView) view.findViewById(R.id.list_title);
            holder.cdate = (TextView) view.findViewById(R.id.list_date);
            holder.ccontent = (TextView) view.findViewById(R.id.list_content);
            holder.checkBox = (CheckBox) view.findViewById(R.id.opt_select);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();
        // The position is rewritten on every bind because a recycled view may last have shown
        // another row; deleteMessages, onClick and the checkbox listener all read it back from
        // here.
        holder.position = i;
        updateViews(view);
        view.setOnClickListener(this);
        /**
		 * 删除消息
		 */
	    view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				
			    DialogUtils.showMsgDialog(context, "确定删除此消息？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is read from the view's tag when the user confirms, not
						// when the listener was set.
						deleteMessages(view);
					}
				});
				return true;
			}
		});
         return view;	
    }
    
    /**
     * Hides the message instead of deleting it: show becomes 0 and the row is updated by id, then
     * the same index is removed from list and selectList. Any exception is only logged, and then
     * no toast appears.
     */
    public void deleteMessages(View view){
    	try {
    		ViewHolder holder = (ViewHolder) view.getTag();
            UserMessage info = list.get(holder.position);	
            info.setShow(0);
            // LitePal's update leaves out fields at their default value unless named here.
            info.setToDefault("show");
            info.update(info.getId());
            // The matching selectList entry goes too, so later rows keep their own flags.
            list.remove(holder.position);
            selectList.remove(holder.position);
            this.notifyDataSetChanged();
            ToastUtils.showWithShortTime("操作成功", context);
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
    	
    }

    public void updateViews(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        UserMessage info = list.get(holder.position);
        holder.ctitle.setText(info.getTitle());
        holder.cdate.setText(DateHelper.timeLogic(info.getTime(), DateHelper.DATE_FORMAT_TILL_SECOND));
        holder.ccontent.setText(info.getContent());
        
        // setChecked runs before the new listener is attached, so a listener left from an earlier
        // bind may fire; it reads the same holder, whose position is already updated, so it writes
        // back the value just read.
        holder.checkBox.setChecked(selectList.get(holder.position));
        holder.checkBox.setVisibility(selectFlag ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the flag at the row's current position and redraws the list.
				selectList.set(holder.position, isChecked);
				notifyDataSetChanged();
			}
		});
        
    }
    
    /**
     * Caches one row view's children together with the list position that view currently shows.
     */
    class ViewHolder {
        TextView ctitle;
        TextView cdate;
        TextView ccontent;
        int position;
        
        CheckBox checkBox;
    }


    /**
     * Appends to the shared list without notifying and without adding a flag to selectList, so a
     * flag must be added there before this row is bound.
     */
    public void addItem(UserMessage info) {
        list.add(info);
    }

	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// setChecked fires the checkbox listener, which stores the new flag.
		if (selectFlag) {
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
		} else {
			UserMessage info = list.get(holder.position);
			// An http url takes priority over the type; otherwise the type string is parsed as an
			// int, and a non-numeric type throws NumberFormatException.
			if (ToolsUtils.isHttp(info.getUrl())) {
				RedirectUtil.redirectToWebBrower(context, info.getTitle(),info.getUrl());
			}else {
				int type = Integer.parseInt(info.getType());
				// Codes that are not listed, such as 101 or 501, fall through to default and do
				// nothing.
				switch (type) {
				case MessageType.系统消息:
					RedirectUtil.redirectByMessage(context, info.getTitle(),info.getUrl());
					break;
				case MessageType.车辆入场未开启快速出场服务的用户:
					RedirectUtil.redirectToUser_AutoPayActivity(context);
					break;
				case MessageType.车辆入场开启快速出场服务但可余额不足的用户:
				case MessageType.车辆出场未勾选快速出场服务:
				case MessageType.车辆出场成功小于余额阀值:
					RedirectUtil.redirectToUser_MyBalanceActivity(context);
					break;
				case MessageType.月租缴费成功:
				case MessageType.充值成功:
				case MessageType.提现成功:
					RedirectUtil.redirectToAccount_MainActivity(context);
					break;
				case MessageType.订单撤费:
					RedirectUtil.redirectToAccount_MainActivity(context);
					break;
				case MessageType.定时撤防失败:
					RedirectUtil.redirectToAntiTheftActivity(context);
					break;
				case MessageType.月租到期提醒:
					RedirectUtil.redirectToMonthly_MainActivity(context);
					break;
				case MessageType.车牌找回提醒:
				case MessageType.车牌找回成功:
					RedirectUtil.redirectToUser_CarManagementActivity(context);
					break;
				case MessageType.车牌找回失败:
					// If the content contains 找回, characters 2 through 8 are taken and kept only
					// if they form one CJK character followed by six digits or capital letters.
					// For example, two leading characters followed by 粤B12345 yield 粤B12345;
					// otherwise parkName stays empty.
					String parkName = "";
					String body = info.getContent();
					if (body.contains("找回")) {
						String temp = body.substring(2, 9);
						if (temp.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")) {
							parkName = temp;
						}
					}
					RedirectUtil.redirectToVehicleNo_GetbackMainActivity(context, parkName);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Swaps in a new flag list and mode and redraws; the new list must match list's length because
	 * updateViews indexes it by row position.
	 */
	public void notify(List<Boolean> selectList,boolean selectFlag){
		this.selectList=selectList;
		this.selectFlag=selectFlag;
		this.notifyDataSetChanged();
	}

}
