/*
 * Backs a grid of month cells with a list of HistoryItem records. Each cell shows a month number
 * and an unread count, and its background colour depends on the current year and month and on
 * whether that month has data. A tap on a cell hands that cell's HistoryItem to the
 * GridViewClickListener. The current year and month are read once from the shared app variables
 * when the adapter is built, and every cell is compared against them.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Tools.PhoneScreenUtils;

import java.util.List;

public class CustomGridAdapter_v2 extends BaseAdapter {
    private Context mContext;
    private String[] count;
    private String[] month;
    private String year;
    int columnWidth;
    List<HistoryItem> data;
    List<HistoryItem> historyItem_v2;
    private GridViewClickListener listener;
    private String[]currentYM;
    private LayoutInflater layoutinflater;

    public CustomGridAdapter_v2(Context c, List<HistoryItem> dataList,GridViewClickListener list)
    {
        mContext=c;
        layoutinflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener=list;
        data = dataList;
        // Index 0 is compared as a year string and index 1 is parsed as the month number, so every
        // cell is compared against the date that held when the adapter was created.
        currentYM =  AppController.getInstance().getComVar().getCurrentYMD();

    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        int pxHeight = 0;
        // Cells are half the screen width minus 120 px. For example, a 1080 px wide screen gives
        // (1080 - 120) / 2 = 480 px.
        pxHeight = ((PhoneScreenUtils.getScreenWidth_px(mContext)-120)/2);

        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.gridview_selectmonth, parent,false);
            /*綁定view*/
            listViewHolder.grid_text = (TextView) convertView.findViewById(R.id.grid_text);
            listViewHolder.grid_count = (TextView) convertView.findViewById(R.id.grid_count);

            convertView.setTag(listViewHolder);

            // The height is applied only to newly inflated views, and recycled views keep the
            // height they already have.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = pxHeight;
            convertView.setLayoutParams(params);

        }
        else
            listViewHolder = (ViewHolder) convertView.getTag();
        // The listener is set again on every bind because a recycled view must report the item now
        // at this position, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onItemSelected(data.get(position));

            }
        });
        // The count must not be null. Only the exact string "0" hides the badge, and any other
        // text, including an empty string, shows it.
        if(data.get(position).getClientNotWatchCount().equals("0")){
            listViewHolder.grid_count.setVisibility(View.GONE);
        }else{
            listViewHolder.grid_count.setVisibility(View.VISIBLE);
        }
        System.out.println("設定年分" + data.get(position).getDisplayYear());
        // Orange marks the current month of the current year. Every other cell is blue when
        // getHaveData is true and gray otherwise. Both month strings are parsed as integers, so
        // "05" and "5" both give 5 and count as a match.
        if (currentYM[0].equals(data.get(position).getDisplayYear())) {//如果是今年
            int currentMonth  = Integer.parseInt(currentYM[1]);
            if(Integer.parseInt(data.get(position).getTxtMonth())== currentMonth){
                //如果選中月份 為目前月份 顯示橘色背景.
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_month_orange));
            }else{
                if(data.get(position).getHaveData() == true){ //有測量資料顯示藍色
                    convertView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_month_blue));
                }else{//沒測量資料顯示灰色
                    convertView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_month_gray));
                }
            }
        } else {//其他年份
            if(data.get(position).getHaveData() == true){ //有測量資料顯示藍色
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_month_blue));
            }else{//沒測量資料顯示灰色
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_month_gray));
            }
        }
        listViewHolder.grid_text.setText(data.get(position).getTxtMonth());
        listViewHolder.grid_count.setText(data.get(position).getClientNotWatchCount());
        return convertView;
    }
    /**
     * Holds the two labels of an inflated cell and is stored as the view's tag so they are not
     * looked up again on reuse.
     */
    static class ViewHolder {
        TextView grid_text;
        TextView grid_count;
    }
    /**
     * Called with the HistoryItem of the tapped cell.
     */
    public interface GridViewClickListener {
        void onItemSelected(HistoryItem historyItem);
    }
}
