package com.QuavaNo.spcardiac.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

//列表分隔線，左右留邊距
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;
    private final int margin;
    private final int size = 2;

    public MyDividerItemDecoration(Context context, int orientation, int margin, int colorResId) {
        this.orientation = orientation;
        this.margin = margin;
        paint.setColor(ContextCompat.getColor(context, colorResId));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // With width 1080, no padding and margin 32, a vertical list's line runs from x 32 to
            // 1048, just under each child.
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(parent.getPaddingLeft() + margin, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight() - margin, child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop() + margin,
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom() - margin, paint);
            }
        }
    }

    /**
     * Reserves the same 2 px after every item, so the divider is drawn in that gap rather than
     * over the next item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
