package com.QuavaNo.spcardiac.Tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

//圖片加三個按鈕(確定、中間、取消)的對話框
public class CommonDialog extends Dialog {
    /**
     * Builder-style dialog. Views are built once in onCreate, so the setters must be called before
     * the dialog is first shown.
     */
    private int imageResId;
    private String positive;
    private String neutral;
    private String negtive;
    private boolean isSingle = false;//只顯示確定按鈕
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(getContext());
        // If no resource was set, imageResId stays 0 and the image shows nothing.
        image.setImageResource(imageResId);
        layout.addView(image);
        layout.addView(button(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any button is tapped.
                onClickBottomListener.onPositiveClick();
            }
        }));
        // Single mode shows only the positive button.
        if (!isSingle) {
            layout.addView(button(neutral, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBottomListener.onNeutralClick();
                }
            }));
            layout.addView(button(negtive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBottomListener.onNegtiveClick();
                }
            }));
        }
        // The layout is built in code, with buttons added in the order positive, neutral,
        // negative.
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public CommonDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNeutral(String neutral) {
        this.neutral = neutral;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.onClickBottomListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNeutralClick();

        void onNegtiveClick();
    }
}
