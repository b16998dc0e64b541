/*
 * Lets the user build a plate prefix in two steps on one grid: first a province name, then one of
 * that province's city codes. The names and codes come from a JSON asset parsed into LicensePlate
 * entries. province is the stage flag: while it is empty, a tap picks a province and swaps the
 * grid to its codes; afterwards a tap returns province plus code as the "plate" result and closes
 * the screen. Back during the code stage returns to the province list instead of closing.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VehicleNo_SetActivity extends BaseActivity {
    private BaseHeader header;
    /**显示省份简称或城市代码*/
    private GridView gridView;
    private ListAdapter listAdapter;
    /**车牌字典数据*/
    private ArrayList<LicensePlate> licensePlates;
    private String province;//省份简称
    private String plate;//城市代码
    /**
     * The same list instance is handed to ListAdapter, so clearing or filling it and then calling
     * notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> list = new ArrayList<String>();//当前显示的项
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicleno_act);
        initTopBar();// 初始化头部控件

        //根据屏幕大小计算items格子的大小
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Cell size is a fifth of the screen width after a 40dp margin; with a 1080 px screen and
        // a 120 px margin, 960 / 5 gives 192, plus 0.5 gives 192.5, and the cast gives 192.
        width = (int) ((screenWidth - ToolsUtils.dip2px(this,40)) / 5 + 0.5);

        gridView = (GridView) findViewById(R.id.licenseList);
        listAdapter = new ListAdapter(list, this);
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(onItemClickListener);

        //读取字典文件
        readTxt();

        // licensePlates stays null when the asset cannot be read, and the grid then stays empty.
        if (licensePlates != null) {
            listProvince();
        }
    }

    private void initTopBar() {
        header = (BaseHeader) findViewById(R.id.headerContainer);
        header.setMiddleLabel("选择省份简称");
        header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }

            @Override
            public void onRightBtnClick() {/*no handle at the moment*/}
        });
    }
    /**
     * 显示省份名
     * */
    private void listProvince() {
        list.clear();
        for (int i = 0; i < licensePlates.size(); i++) {
            list.add(licensePlates.get(i).name);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void readTxt(){
        // 解析字典文件
        try {
            // Reads the whole asset into one buffer sized by available(), decodes it with the
            // default charset and lets Gson fill LicensePlate objects by field name, so the JSON
            // keys must be name and list.
            InputStream is = getAssets().open("plate_license.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            Gson gson = new Gson();
            licensePlates = gson.fromJson(text,new TypeToken<ArrayList<LicensePlate>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dictionary entry: a province name and its city codes.
     */
    class LicensePlate {
        String name;
        ArrayList<String> list;
    }

    private int width;
    class ListAdapter extends BaseAdapter {
        private ArrayList<String> list;
        private Context context;
        public ListAdapter(ArrayList<String> list, Context context) {
            this.list = list;
            this.context = context;
        }
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) {
            return list.get(position);
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * Loaded once per adapter and shared by every cell.
         */
        private ColorStateList csl=getResources().getColorStateList(R.color.text_color);
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and sets its height to the computed cell width.
            TextView tv = new TextView(context);
            tv.setBackgroundResource(R.drawable.bg_list_item);
            tv.setGravity( Gravity.CENTER);
            tv.setTextColor(csl);
            tv.setTextSize(16);
            tv.setText(list.get(position));//设置显示的文本
            tv.setHeight(width);
            return tv;
        }
    }
/**
 * 省份名及城市代码的点击事件
 * */

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An empty province means the grid shows provinces, so position indexes licensePlates
            // directly; that holds because listProvince fills the list in the same order.
            if (TextUtils.isEmpty(province)) {
                LicensePlate licensePlate = licensePlates.get(position);
                province = licensePlate.name;
                list.clear();
                list.addAll(licensePlate.list);
                listAdapter.notifyDataSetChanged();
                header.setMiddleLabel("选择城市代码");
            } else {
                plate = (String) listAdapter.getItem(position);
                Intent intent = new Intent();
                // A province name P and a code A give the result "PA".
                intent.putExtra("plate", province + plate);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // During the code stage, back clears the choice and shows the provinces again; only at the
        // province stage does it close the screen, with no result set.
        if (!TextUtils.isEmpty(province)) {
            province = null;
            plate = null;
            listProvince();
            header.setMiddleLabel("选择省份简称");
        }else {
            finish();
        }
    }
}
