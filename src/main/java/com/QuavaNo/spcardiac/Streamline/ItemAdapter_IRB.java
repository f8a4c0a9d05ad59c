/*
 * Builds one ListView row per Item_IRB: the record's datetime as text plus up to three network
 * images loaded through the app's Volley ImageLoader. Which images show, and the row background,
 * depend on the item's "0"/non-"0" flags, the login model and the record mark held in
 * AppController's shared variables. set replaces one record in the list the adapter was built with
 * and redraws; get reads a record back.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ItemAdapter_IRB extends ArrayAdapter<Item_IRB> {

    private int resource;
    /**
     * The same list handed to the ArrayAdapter constructor, so set() also changes what getItem
     * returns.
     */
    private List<Item_IRB> items;

    public ItemAdapter_IRB(Context context, int resource, List<Item_IRB> items) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
    }

    /**
     * Field initializers run after super() and before the constructor body, so the loader is ready
     * before any getView call.
     */
    private ImageLoader mImageLoader = com.QuavaNo.spcardiac.AppController.getInstance().getImageLoader();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row ;
        Item_IRB item = getItem(position);

        // A new row wraps the inflated layout in a fresh LinearLayout; a recycled row is cast back
        // to LinearLayout, which holds because every row returned here is built that way.
        if(convertView == null){
            row = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
            li.inflate(resource, row, true);
        } else {
            row = (LinearLayout) convertView;
        }

        TextView titleView = (TextView)row.findViewById(R.id.date);
        com.android.volley.toolbox.NetworkImageView img = (com.android.volley.toolbox.NetworkImageView) row.findViewById(R.id.chk);
        com.android.volley.toolbox.NetworkImageView img_command = (com.android.volley.toolbox.NetworkImageView) row.findViewById(R.id.command);
        com.android.volley.toolbox.NetworkImageView vimgMark = (com.android.volley.toolbox.NetworkImageView) row.findViewById(R.id.imgMark);

        titleView.setText(item.getDatetime());

        // Each branch sets both background and image visibility so a recycled row keeps nothing
        // from its previous item. In the "IRB" login model, report_pdf_pay "0" gives a grey row
        // with no pay-check image and any other value shows the image on white; other models
        // always get white with no image.
        if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")){
            img.setImageUrl( LanguageUtils.getLan("image_url_pay_check","") , mImageLoader);

            if (item.getReport_pdf_pay().equals("0")){
                img.setVisibility(View.GONE);
                row.setBackgroundColor(Color.parseColor("#edece8"));
            }else{
                img.setVisibility(View.VISIBLE);
                row.setBackgroundColor(Color.WHITE);
            }
        }else{
            row.setBackgroundColor(Color.WHITE);
            img.setVisibility(View.GONE);
        }

        // docCheck "0" clears and hides the command image; otherwise clientWatch "0" picks the
        // un_command image URL and any other value the command URL.
        if (item.getDocCheck().equals("0")) {
            img_command.setImageDrawable(null);
            img_command.setVisibility(View.GONE);
        }else {
            img_command.setVisibility(View.VISIBLE);
            if (item.getClientWatch().equals("0")) img_command.setImageUrl(LanguageUtils.getLan("image_url_un_command", ""), mImageLoader);
            else img_command.setImageUrl(LanguageUtils.getLan("image_url_command", ""), mImageLoader);
        }

        // Only the row whose datetime string equals the record mark gets the mark image; every
        // other row, and all rows when no mark is set, are cleared.
        if (com.QuavaNo.spcardiac.AppController.getInstance().getComVar().getRecordMark() == null )  vimgMark.setImageDrawable(null);
        else{
            System.out.println("記錄"+com.QuavaNo.spcardiac.AppController.getInstance().getComVar().getRecordMark());
            if (item.getDatetime().equals(com.QuavaNo.spcardiac.AppController.getInstance().getComVar().getRecordMark()) )  vimgMark.setImageUrl(LanguageUtils.getLan("image_url_click_mark","") , mImageLoader);
            else  vimgMark.setImageDrawable(null);
        }

        return row;
    }

    public void set(int index, Item_IRB item) {
        // Out-of-range indexes are ignored; a valid one replaces the record and redraws the list.
        if (index < 0 || index >= items.size()) return;
        items.set(index, item);
        notifyDataSetChanged();
    }

    public Item_IRB get(int index) {
        // Unlike set, no bounds check: a bad index throws from the list.
        return items.get(index);
    }

}
