/*
 * Feeds a grid of tiles built from three parallel arrays: image resource ids, titles and badge
 * counts. getCount uses image.length, so title and count must be at least as long. getView sizes
 * each tile to half the grid in both directions and hides the badge when the count is "0". It also
 * greys out every tile but the first in friend login mode and reports taps to the listener by
 * position.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.R;

public class GridAdapter_VIP extends BaseAdapter {
    private Context mContext;

    private final int[] image;
    private final String[] title;
    private final String[] count;
    private final LayoutInflater layoutinflater;
    private final GridViewClickListener listener;

    public GridAdapter_VIP(Context c, int[] image,String[] title, String[] count, GridViewClickListener listener) {
        mContext = c;
        layoutinflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener= listener;
        this.image = image;
        this.title = title;
        this.count = count;
    }

    public int getCount() {
        return image.length;
    }

    public Object getItem(int position) {
        // Returns the tile's drawable resource id, boxed as an Integer.
        return image[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public interface GridViewClickListener {
        void onItemSelected(int position);
    }

    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder listViewHolder;
        int viewHeight,viewWidth;
        // Half the parent size minus one pixel, so two columns and two rows fit; a 1080x1600
        // parent gives 539x799 tiles.
        viewHeight = parent.getHeight() / 2 - 1;
        viewWidth = parent.getWidth() / 2 - 1;
        // A recycled view without a ViewHolder tag is inflated again.
        if (convertView == null || convertView.getTag() == null) {
            listViewHolder = new ViewHolder();

            convertView = layoutinflater.inflate(R.layout.grid_item_vip, parent, false);
            listViewHolder.txtTitle_gridItem = convertView.findViewById(R.id.txtTitle_gridItem);
            listViewHolder.imgTitle_gridItem = convertView.findViewById(R.id.imgTitle_gridItem);
            listViewHolder.txtCount_gridItem = convertView.findViewById(R.id.txtCount_gridItem);
            listViewHolder.layItem_vip = convertView.findViewById(R.id.layItem_vip);

            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        //點擊
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(position);
            }
        });

        //Customize grid_vip view
        final ViewGroup.LayoutParams lp;
        // Not null, because inflating with the parent as root and attachToRoot false gives the
        // view layout params from that parent.
        lp = convertView.getLayoutParams();
        lp.height = viewHeight;
        lp.width = viewWidth;
        convertView.setLayoutParams(lp);

        listViewHolder.txtCount_gridItem.setText(count[position]);
        listViewHolder.txtTitle_gridItem.setText(title[position]);
        listViewHolder.imgTitle_gridItem.setImageDrawable(mContext.getResources().getDrawable(image[position]));

        //customize each item
        if (count[position].equals("0")) {
            listViewHolder.txtCount_gridItem.setVisibility(View.GONE);
        } else {
            listViewHolder.txtCount_gridItem.setVisibility(View.VISIBLE);
        }

        // The null check comes before the comparison; in friend mode position 0 keeps its normal
        // look and all other tiles turn grey.
        if ((AppController.getInstance().getComVar().getLoginModel() != null) && (AppController.getInstance().getComVar().getLoginModel().equals("friend"))) {
            if (position != 0) {
                listViewHolder.layItem_vip.setBackgroundColor(mContext.getResources().getColor(R.color.textColorGray));
                listViewHolder.txtTitle_gridItem.setTextColor(mContext.getResources().getColor(R.color.textColorDarkGray));
            }
        }

        return convertView;
    }


    static class ViewHolder {
        TextView txtTitle_gridItem, txtCount_gridItem;
        ImageView imgTitle_gridItem;
        RelativeLayout layItem_vip;
    }
}
