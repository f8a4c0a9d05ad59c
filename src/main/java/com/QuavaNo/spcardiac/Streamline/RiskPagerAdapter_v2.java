/*
 * Supplies the pages of a ViewPager showing a measurement result: page 0 is a blood-pressure
 * summary built from bpResult, and each later page shows one entry of the parallel lists read at
 * index position - 1. Position 4 uses an ST layout that also sums the four counts in st.
 * instantiateItem sets the inflater, picks a binder by position, adds the inflated view to the
 * container and returns that view as the page key used by isViewFromObject and destroyItem. Values
 * beyond fixed limits are drawn in red.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;

import java.util.List;

public class RiskPagerAdapter_v2 extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * These lists are parallel: index i of each belongs to page i + 1, so each must be long enough
     * for every page index read from it.
     */
    private List<Integer> imagelist;
    private List<String> titlelist;
    private List<String> titleValuelist;
    private List<String> valuelist1;
    private List<String> valuelist2;
    private List<String> valuelist3;
    private List<String> resultDetail;
    /**
     * Read at indexes 0-4: the texts for the sys, dia and pulse fields, a language key for the
     * result text, and a difference key that may be empty.
     */
    private List<String> bpResult;
    /**
     * Four count strings, one per ST bucket; each must parse as an int.
     */
    private List<String> st;

    

    public RiskPagerAdapter_v2(Context context, List<Integer> imagelist, List<String> titlelist, List<String> titleValuelist ,List<String> valuelist1, List<String> valuelist2, List<String> valuelist3, List<String> resultDetail, List<String> bpResult, List<String> st) {
        this.context = context;
        this.imagelist = imagelist;
        this.titlelist = titlelist;
        this.titleValuelist = titleValuelist;
        this.valuelist1 = valuelist1;
        this.valuelist2 = valuelist2;
        this.valuelist3 = valuelist3;
        this.resultDetail = resultDetail;
        this.bpResult = bpResult;
        this.st = st;
    }
    
    @Override
    public int getCount() {
        // Page 0 has no titlelist entry, hence the extra page; e.g. five titles give six pages,
        // positions 0-5, with position p reading index p - 1.
        return titlelist.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Set before any binder runs, because all three binders inflate through this field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;

        // Position 4 reads list index 3, so that entry of titlelist, titleValuelist, imagelist and
        // resultDetail goes to the ST layout instead of the detail layout.
        if (position == 0) {
            itemView = bindBloodPressurePage(container, position);
        }
        else if (position == 4) {
            itemView = bindStPage(container, position);
        }
        else {
            itemView = bindDetailPage(container, position);
        }

        // The returned view is also the page key: isViewFromObject compares by identity and
        // destroyItem removes the same view.
        container.addView(itemView);
        return itemView;
    }
    
    private View bindBloodPressurePage(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.page_temp_bp_view, container, false);

        TextView sys = (TextView) itemView.findViewById(R.id.txtSysValue);
        TextView dia = (TextView) itemView.findViewById(R.id.txtDiaValue);
        TextView PulseResult = (TextView) itemView.findViewById(R.id.txtPulValue);
        TextView bprTxt = (TextView) itemView.findViewById(R.id.bprTxt);

        sys.setText(bpResult.get(0));
        dia.setText(bpResult.get(1));
        PulseResult.setText(bpResult.get(2));

        // The result text comes from the key at index 3; an index-4 key of "bp_Diff_High" or
        // "bp_Diff_Low" adds its text on a new line, while an empty or other value adds nothing.
        String str1 = LanguageUtils.getLan(bpResult.get(3),"");

        if (!bpResult.get(4).equals("")) {
            if (bpResult.get(4).equals("bp_Diff_High")) {
                str1 = str1 + "\n" + LanguageUtils.getLan("bp_Diff_High","");
            }
            else if (bpResult.get(4).equals("bp_Diff_Low")) {
                str1 = str1 + "\n" + LanguageUtils.getLan("bp_Diff_Low","");
            }
        }

        bprTxt.setText(str1);

        return  itemView;
    }

    private View bindDetailPage(ViewGroup container, int position) {

        // Skips the blood-pressure page, so position 1 reads list index 0.
        int idx = position - 1;


        View itemView = inflater.inflate(R.layout.cell_pager, container, false);

        ImageView img = (ImageView) itemView.findViewById(R.id.PageimageView);

        TextView title = (TextView) itemView.findViewById(R.id.detailTitle);
        TextView view = (TextView) itemView.findViewById(R.id.refTitle);
        TextView titleValue = (TextView) itemView.findViewById(R.id.refValue);

        TextView view1 = (TextView) itemView.findViewById(R.id.valueTitle);
        TextView value1 = (TextView) itemView.findViewById(R.id.value1);
        TextView value2 = (TextView) itemView.findViewById(R.id.value2);
        TextView value3 = (TextView) itemView.findViewById(R.id.value3);
        TextView detailValue = (TextView) itemView.findViewById(R.id.resultDetail);
        
        Button proSug = (Button) itemView.findViewById(R.id.pro_sugBtn);
        proSug.setVisibility(View.GONE);
        
        title.setText(titlelist.get(idx));

        titleValue.setText(titleValuelist.get(idx));

        // Each page is freshly inflated, so colors are set only for out-of-range values and the
        // rest keep the layout default. Values must parse as numbers, or parseInt/parseFloat
        // throws NumberFormatException.
        switch (idx) {
            case 0:
                img.setImageResource(imagelist.get(idx));
                // Red when outside 600-1200 inclusive: 1200 stays default, while 1201 and 599 turn
                // red.
                if (Integer.parseInt(valuelist1.get(idx)) > 1200 || Integer.parseInt(valuelist1.get(idx)) < 600)  value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist2.get(idx)) > 1200 || Integer.parseInt(valuelist2.get(idx)) < 600)  value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist3.get(idx)) > 1200 || Integer.parseInt(valuelist3.get(idx)) < 600)  value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

                value1.setText(valuelist1.get(idx));
                value2.setText(valuelist2.get(idx));
                value3.setText(valuelist3.get(idx));
                break;

            case 1:
                img.setImageResource(imagelist.get(idx));
                // Float comparison, red above 10. Texts get a "%" suffix, value1 is widened to
                // full width and value2 and value3 are hidden, so only the first value is seen.
                if (Float.parseFloat(valuelist1.get(idx)) > 10) value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Float.parseFloat(valuelist2.get(idx)) > 10)  value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Float.parseFloat(valuelist3.get(idx)) > 10)  value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

                value1.setText(valuelist1.get(idx) + "%");
                value2.setText(valuelist1.get(idx) + "%");
                value3.setText(valuelist1.get(idx) + "%");

                value1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                value2.setVisibility(View.GONE);
                value3.setVisibility(View.GONE);
                break;

            case 2:
                img.setImageResource(imagelist.get(idx));
                // Red above 200; 200 itself stays default.
                if (Integer.parseInt(valuelist1.get(idx)) > 200) value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist2.get(idx)) > 200)  value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist3.get(idx)) > 200)  value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

                value1.setText(valuelist1.get(idx));
                value2.setText(valuelist2.get(idx));
                value3.setText(valuelist3.get(idx));
                break;

            case 3:
                img.setImageResource(imagelist.get(idx));
                // Larger reference text on this page; values are red when outside 100-450
                // inclusive.
                titleValue.setTextSize(19);
                if (Integer.parseInt(valuelist1.get(idx)) > 450 || Integer.parseInt(valuelist1.get(idx)) < 100) value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist2.get(idx)) > 450 || Integer.parseInt(valuelist2.get(idx)) < 100)  value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist3.get(idx)) > 450 || Integer.parseInt(valuelist3.get(idx)) < 100)  value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

                value1.setText(valuelist1.get(idx));
                value2.setText(valuelist2.get(idx));
                value3.setText(valuelist3.get(idx));
                break;

            case 4:
                img.setImageResource(imagelist.get(idx));
                // Red above 100; 100 itself stays default.
                if (Integer.parseInt(valuelist1.get(idx)) > 100) value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist2.get(idx)) > 100) value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                if (Integer.parseInt(valuelist3.get(idx)) > 100) value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

                value1.setText(valuelist1.get(idx));
                value2.setText(valuelist2.get(idx));
                value3.setText(valuelist3.get(idx));
                break;
        }

        // resultDetail at the same index fills the explanation text on every detail page.
        detailValue.setText(resultDetail.get(idx));

        return  itemView;
    }

    private View bindStPage(ViewGroup container, int position) {

        // Same offset as the detail pages: position 4 reads list index 3.
        int idx = position - 1;

        View itemView;
        itemView = inflater.inflate(R.layout.cell_pager_st, container, false);

        ImageView img = (ImageView) itemView.findViewById(R.id.PageimageView);

        TextView title = (TextView) itemView.findViewById(R.id.detailTitle);
        TextView view = (TextView) itemView.findViewById(R.id.refTitle);
        TextView titleValue = (TextView) itemView.findViewById(R.id.refValue);

        TextView valuetitle = (TextView) itemView.findViewById(R.id.valueTitle);
        TextView value1 = (TextView) itemView.findViewById(R.id.value1);
        TextView value2 = (TextView) itemView.findViewById(R.id.value2);
        TextView value3 = (TextView) itemView.findViewById(R.id.value3);
        TextView value4 = (TextView) itemView.findViewById(R.id.value4);
        TextView detailValue = (TextView) itemView.findViewById(R.id.resultDetail);

        Button proSug = (Button) itemView.findViewById(R.id.pro_sugBtn);

        TextView valueResultTitle = (TextView) itemView.findViewById(R.id.valueResultTitle);
        valueResultTitle.setText(LanguageUtils.getLan("stMeasurTitle_1","ST大于100但小于300的脉波数为"));

        TextView valueResultTitle2 = (TextView) itemView.findViewById(R.id.valueResultTitle2);
        valueResultTitle2.setText(LanguageUtils.getLan("stMeasurTitle_2","ST大于300但小于400的脉波数为"));

        TextView valueResultTitle3 = (TextView) itemView.findViewById(R.id.valueResultTitle3);
        valueResultTitle3.setText(LanguageUtils.getLan("stMeasurTitle_3","ST大于400但小于500的脉波数为"));

        TextView valueResultTitle4 = (TextView) itemView.findViewById(R.id.valueResultTitle4);
        valueResultTitle4.setText(LanguageUtils.getLan("stMeasurTitle_4","ST大于500的脉波数为"));

        proSug.setVisibility(View.GONE);

        title.setText(titlelist.get(idx));

        titleValue.setText(titleValuelist.get(idx));

        // Sums every st count for the heading; e.g. st of "120", "3", "0", "1" gives a total of
        // 124.
        int[] st_int = convert(st);
        int total = 0;

        for(int i=0 ; i< st_int.length ; i++) {
            total += st_int[i];
        }

        // The heading text is split at commas and the total placed between the first two pieces,
        // so the text must contain a comma or st_info[1] throws ArrayIndexOutOfBoundsException.
        String[] st_info = LanguageUtils.getLan("table_status_03_st","量测结果(总脉波数,次)").split(",");

        valuetitle.setText(st_info[0]+ Integer.toString(total)+st_info[1]);
        img.setImageResource(imagelist.get(idx));
        // The first bucket is never colored; buckets 2-4 turn red once their count is above zero,
        // e.g. "3" in the second bucket is red while "0" is not.
        value1.setText(st.get(0));

        value2.setText(st.get(1));
        if ((st_int[1] > 0)) value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));

        value3.setText(st.get(2));
        if ((st_int[2] > 0)) value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));

        value4.setText(st.get(3));
        if ((st_int[3] > 0)) value4.setTextColor(context.getResources().getColor(R.color.colorRed_2));

        detailValue.setText(resultDetail.get(idx));

        return  itemView;

    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem added; it is cast to LinearLayout before removal, so
        // every page layout's root must be one.
        container.removeView((LinearLayout) object);
    }

    private int[] convert(List<String> num) {

        // Parses each string in order into an int array of the same length; an empty list gives an
        // empty array, and non-integer text throws NumberFormatException.
        int[] result = new int[num.size()];

        for (int i =0 ; i< num.size() ; i++){
            result[i] = Integer.parseInt(num.get(i));
        }

        return result;

    }
    
}
