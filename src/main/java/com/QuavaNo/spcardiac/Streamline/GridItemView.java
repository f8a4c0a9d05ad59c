/*
 * A grid cell that inflates item_grid into itself and sets its two labels through display.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.QuavaNo.spcardiac.R;

public class GridItemView extends FrameLayout {
    private TextView textView1,textView2;

    public GridItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_grid, this);

        // The lookups run right after inflation, so both labels are set before display can be
        // called.
        textView1 = (TextView) getRootView().findViewById(R.id.grid_text);
        textView2 = (TextView) getRootView().findViewById(R.id.grid_count);
    }

    public void display(String text1, String text2) {
        textView1.setText(text1);
        textView2.setText(text2);
    }
}
