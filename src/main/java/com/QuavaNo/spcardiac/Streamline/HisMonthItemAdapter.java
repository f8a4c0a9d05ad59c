/*
 * RecyclerView version of the month grid. It binds each HistoryItem's month and unread count into
 * a list_button_his_month row and uses the same colours: orange for the current month of the
 * current year, and blue or gray depending on whether the month has data. A row reports its
 * adapter position to OnIconItemListener, and rows are clickable only when a listener was passed
 * in. The current year and month are read at construction.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.R;

import java.util.List;

public class HisMonthItemAdapter extends RecyclerView.Adapter<HisMonthItemAdapter.ViewHolder> {
    private List<HistoryItem> players;
    private OnIconItemListener mOnIconItemListener;
    private String[]currentYM;

    public HisMonthItemAdapter(List<HistoryItem> players) {
        this.players = players;
        currentYM =  AppController.getInstance().getComVar().getCurrentYMD();
    }

    /**
     * Only this constructor sets a listener, so rows built by the one-argument constructor get no
     * click handler.
     */
    public HisMonthItemAdapter(List<HistoryItem> players, OnIconItemListener onIconItemListener) {
        this(players);
        this.mOnIconItemListener = onIconItemListener;
        currentYM =  AppController.getInstance().getComVar().getCurrentYMD();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_button_his_month, parent, false);
        return new ViewHolder(itemView, mOnIconItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem item = players.get(position);
        holder.txtTitle.setText(item.getTxtMonth());
        holder.txtCount.setText(item.getClientNotWatchCount());

        // The count must not be null, and only the exact string "0" hides it.
        if(item.getClientNotWatchCount().equals("0")){
            holder.txtCount.setVisibility(View.GONE);
        }else{
            holder.txtCount.setVisibility(View.VISIBLE);
        }
        // Both currentYM[1] and getTxtMonth must parse as integers, otherwise parseInt throws. For
        // example, "05" and "5" both give 5 and turn the row orange.
        if (currentYM[0].equals(item.getDisplayYear())) {//如果是今年
            int currentMonth  = Integer.parseInt(currentYM[1]);
            if(Integer.parseInt(item.getTxtMonth())== currentMonth){
                //如果選中月份 為目前月份 顯示橘色背景.
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.btn_month_orange));
            }else{
                if(item.getHaveData() == true){ //有測量資料顯示藍色
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.btn_month_blue));
                }else{//沒測量資料顯示灰色
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.btn_month_gray));
                }
            }
        } else {//其他年份
            if(item.getHaveData() == true){ //有測量資料顯示藍色
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.btn_month_blue));
            }else{//沒測量資料顯示灰色
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.btn_month_gray));
            }
        }

    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle,txtCount;
        private OnIconItemListener onIconItemListener;

        public ViewHolder(View view, OnIconItemListener onIconItemListener) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle_item);
            txtCount = (TextView) view.findViewById(R.id.txtCount_item);

            this.onIconItemListener = onIconItemListener;

            // The check reads the adapter's own listener field, which is the same value the
            // constructor passes in here.
            if (mOnIconItemListener != null) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a removal is
            // waiting for layout, and that value is passed on unchanged.
            onIconItemListener.onIconItemClick(getAdapterPosition());
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnIconItemListener {
        void onIconItemClick(int position);
    }
}
