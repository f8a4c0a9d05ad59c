/*
 * Binds a shared list of Item_IRB records to rows that show the date, a paid mark, a comment icon
 * and a last-tapped mark, and colors the date by the blood pressure and pulse values. Taps go from
 * each ViewHolder, by adapter position, to the OnHisItemListener given at construction. Each row's
 * look also depends on app-wide state: the login mode, the saved UserLan preference and the record
 * mark set by the listener.
 */
package com.QuavaNo.spcardiac.Common;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.Item_IRB;
import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;

import java.util.List;

public class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.ViewHolder> {

    private OnHisItemListener mOnHisItemListener;
    private List<Item_IRB> items;

    /**
     * Keeps the caller's list itself, so the caller's changes show after a notify call; this
     * constructor leaves the listener null, so its rows have no listener to call.
     */
    public HistoryItemAdapter(List<Item_IRB> items) {
        this.items = items;
    }

    public HistoryItemAdapter(List<Item_IRB> items, OnHisItemListener onHisItemListener) {
        // 介面 回傳參照
        this(items);
        mOnHisItemListener = onHisItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_his_irb, parent, false);
        // Each holder gets the adapter's listener so it can report its own clicks.
        return new ViewHolder(itemView, mOnHisItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read on every bind; "cn" selects the cn icons and any other value the tw ones.
        String lan = (String) SharedPreferenceUtils.getParam(AppController.getInstance().getApplicationContext(), "UserLan");
        Item_IRB item = items.get(position);
        holder.titleView.setText(item.getDatetime());
        // The paid mark only appears in IRB mode; every branch sets both visibility and
        // background, since recycled rows keep the look of the previous item.
        if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
            holder.img.setImageResource(R.drawable.sp_pay_check_tw);
            if (item.getReport_pdf_pay().equals("0")) {
                //沒付費
                holder.img.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#edece8")); //淺灰色
            } else {
                holder.img.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
        } else {
            holder.img.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        if (item.getDocCheck().equals("0")) {//點評功能
            holder.img_command.setImageDrawable(null);
            holder.img_command.setVisibility(View.GONE);
        } else {
            holder.img_command.setVisibility(View.VISIBLE);
            if (item.getClientWatch().equals("0")) { //客戶未觀看
                if (lan.equals("cn")) {
                    holder.img_command.setImageResource(R.drawable.sp_un_command_cn);
                } else {
                    holder.img_command.setImageResource(R.drawable.sp_un_command_tw);
                }
            } else { //觀看完畢
                if (lan.equals("cn")) {
                    holder.img_command.setImageResource(R.drawable.sp_command_cn);
                } else {
                    holder.img_command.setImageResource(R.drawable.sp_command_tw);
                }
            }
        }

        // The mark shows on each row whose date string equals the stored record mark, so rows that
        // share a datetime are all marked.
        if (AppController.getInstance().getComVar().getRecordMark() == null) {
            holder.vimgMark.setImageDrawable(null);
            holder.vimgMark.setVisibility(View.GONE);
        } else {
            System.out.println("記錄" + AppController.getInstance().getComVar().getRecordMark());
            if (item.getDatetime().equals(AppController.getInstance().getComVar().getRecordMark())) {
                holder.vimgMark.setVisibility(View.VISIBLE);
                holder.vimgMark.setImageResource(R.drawable.sp_click_mark);
            } else {
                holder.vimgMark.setImageDrawable(null);
                holder.vimgMark.setVisibility(View.GONE);
            }
        }

        // Missing or empty values stay 0, and 0 counts as low in the checks below.
        int sys_bp = 0;
        int dia_bp = 0;
        int pul_bp = 0;
        if (item.gethigh_pressure() != null && !item.gethigh_pressure().equals("")) {
            sys_bp = Integer.parseInt(item.gethigh_pressure());
        }
        if (item.getlow_pressure() != null && !item.getlow_pressure().equals("")) {
            dia_bp = Integer.parseInt(item.getlow_pressure());
        }
        if (item.getheartbeat() != null && !item.getheartbeat().equals("")) {
            pul_bp = Integer.parseInt(item.getheartbeat());
        }
        // Red beats orange. Red means systolic 140 or more, diastolic 90 or more, or pulse 95 or
        // more. Orange means systolic 130–139 or under 90, diastolic 80–89 or under 60, or pulse
        // 80–94 or under 65. So 135/85/70 is orange, 120/70/70 is black, and a record with no
        // pulse counts 0 and shows orange.
        boolean displayRed = (sys_bp >= 140) | (dia_bp >= 90) | (pul_bp >= 95);//用來決定日期顯示不同顏色
        boolean displayOrange = ((sys_bp >= 130&&sys_bp<140) | (sys_bp < 90) | (dia_bp >= 80&&dia_bp<90) | (dia_bp < 60) | (pul_bp >= 80&&pul_bp<95) | (pul_bp < 65)) ;//用來決定日期顯示不同顏色
        if (displayRed) {
            holder.titleView.setTextColor(Color.parseColor("#E94F41"));
        } else if (displayOrange) {
            holder.titleView.setTextColor(Color.parseColor("#F8B62D"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnHisItemListener {
        void onHisItemClick(int position);
    }

    /**
     * Looks up its views once and registers itself as the whole row's click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView img, vimgMark;
        private ImageView img_command;
        private OnHisItemListener onHisItemListener;

        public ViewHolder(View view, OnHisItemListener onHisItemListener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.date);
            img = (ImageView) view.findViewById(R.id.chk);
            img_command = (ImageView) view.findViewById(R.id.command);
            vimgMark = (ImageView) view.findViewById(R.id.imgMark);

            this.onHisItemListener = onHisItemListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) when the row has no current position,
            // e.g. during removal or before the next layout after a data change.
            onHisItemListener.onHisItemClick(getAdapterPosition());
        }
    }
}
