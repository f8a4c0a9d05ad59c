/*
 * Shows BLEDevice_item entries in a RecyclerView and reports row taps. Each row is inflated from
 * list_scan and filled with the item's name and address. Each ViewHolder keeps the
 * OnScanItemListener passed to the constructor and sends it the row's adapter position when the
 * row is clicked.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.R;

import java.util.List;

public class ScanListAdapter extends RecyclerView.Adapter<ScanListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, so changes the caller makes to it are what
     * getItemCount and onBindViewHolder read.
     */
    private List<BLEDevice_item> items;
    private OnScanItemListener mListener;
    public  ScanListAdapter(Context context, List<BLEDevice_item> devices, OnScanItemListener mylistener){
        items=devices;
        mListener=mylistener;
    }
    /**
     * Receives the position of the tapped row as it stands at tap time, from getAdapterPosition.
     */
    public interface OnScanItemListener {
        void onScanClick(int i);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View deviceView = LayoutInflater.from(context).inflate(R.layout.list_scan, parent, false);
        ViewHolder viewHolder = new ScanListAdapter.ViewHolder(deviceView, mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        BLEDevice_item myitem = items.get(position);
        // A null entry skips both setText calls, so a recycled holder keeps the text from whatever
        // item it showed before.
        if (myitem != null) {
            TextView name=viewHolder.name;
            name.setText(myitem.getName());

            TextView record=viewHolder.address;
                record.setText(myitem.getAddress());
        }

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView address;
        private OnScanItemListener listener;

        public ViewHolder(View itemView, OnScanItemListener mylistener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.device_name);
            address = (TextView) itemView.findViewById(R.id.device_address);
            listener=mylistener;
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored at bind time, so it stays
            // correct after earlier rows are inserted or removed.
            listener.onScanClick(getAdapterPosition());
        }

    }
}
