/*
 * Feeds a RecyclerView of icon cells from a list of ButtonItem, each cell showing a title, an icon
 * resource and a count badge. onCreateViewHolder inflates a cell and, when a row count is given,
 * sizes it to a share of the parent's height; onBindViewHolder then fills it for one position.
 * Taps reach OnIconItemListener with the adapter position, but only in cells created while a
 * listener was set.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.R;

import java.util.ArrayList;

public class IconItemAdapter extends RecyclerView.Adapter<IconItemAdapter.ViewHolder> {

    /**
     * Kept by reference and read directly by binding and getItemCount, so changes to it show only
     * after a notify call.
     */
    private ArrayList<ButtonItem> players;
    private Integer row;
    private IconItemAdapter.OnIconItemListener mOnIconItemListener;

    public IconItemAdapter(ArrayList<ButtonItem> players, Integer row) {
        this.players = players;
        this.row = row;
    }

    public IconItemAdapter(ArrayList<ButtonItem> players, Integer row, OnIconItemListener onIconItemListener) {
        this.players = players;
        this.row = row;
        this.mOnIconItemListener = onIconItemListener;
    }

    @Override
    public IconItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_button_icon, parent, false);
        // Integer division shares the parent height among row rows, minus 6 px; e.g. a 600 px
        // parent with row 3 gives 600/3-6 = 194. A null row keeps the layout's own height.
        if(row != null) v.setMinimumHeight((parent.getHeight()/row)-6);
        IconItemAdapter.ViewHolder vh = new IconItemAdapter.ViewHolder(v,mOnIconItemListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(IconItemAdapter.ViewHolder holder, final int position) {
        ButtonItem player = players.get(position);
        holder.txtTitle.setText(player.getTitle());
        holder.imgIcon.setImageResource(player.getIcon());
        holder.txtCount.setText(player.getCount());

        // Visibility is set in both branches because holders are recycled, and a badge hidden for
        // a "0" item would otherwise stay hidden. Counts above 99 are capped: "150" shows "99+",
        // "42" shows "42". Integer.valueOf throws NumberFormatException if the count is not a
        // whole number.
        if (player.getCount().equals("0")) holder.txtCount.setVisibility(View.GONE);
        else {
            holder.txtCount.setVisibility(View.VISIBLE);
            Integer num = Integer.valueOf(player.getCount());
            if(num != null && num > 99) holder.txtCount.setText("99+");
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * As a non-static inner class it can read the adapter's mOnIconItemListener in its
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtTitle;
        private ImageView imgIcon;
        private TextView txtCount;
        IconItemAdapter.OnIconItemListener onIconItemListener;

        public ViewHolder(View view,IconItemAdapter.OnIconItemListener onIconItemListener) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle_item);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon_item);
            txtCount = (TextView) view.findViewById(R.id.txtCount_item);

            this.onIconItemListener = onIconItemListener;
            // With no listener no click handler is attached, so onClick never runs against a null
            // listener.
            if(mOnIconItemListener != null) {
                view.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            onIconItemListener.onIconItemClick(getAdapterPosition());
        }
    }

    public interface OnIconItemListener {
        void onIconItemClick(int position);
    }

}
