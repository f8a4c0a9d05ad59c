package com.QuavaNo.spcardiac.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.QuavaNo.spcardiac.R;

import java.util.ArrayList;
import java.util.List;

//客製化彈窗
public class AlertUtils {
    /**
     * Holds no state, so one shared instance serves every screen.
     */
    private static AlertUtils instance;

    public static synchronized AlertUtils getInstance() {
        if (instance == null) {
            instance = new AlertUtils();
        }
        return instance;
    }

    //確認框，沒有取消監聽時只有一個按鈕
    public void showConfirmDialog(Context context, String title, String msg, boolean cancelable,
                                  OnConfirmClickListener confirm, OnCancelClickListener cancel) {
        // A null cancel listener leaves btnNo null, which leaves out the negative button.
        showDialog(context, title, msg, cancel == null ? null : LanguageUtils.getLan(context, "alert_cancel", R.string.cancel),
                LanguageUtils.getLan(context, "alert_ok", R.string.alert_ok), cancelable, confirm, cancel);
    }

    //標題、內容、取消按鈕、確定按鈕
    public void showDialog(Context context, String title, String msg, String btnNo, String btnYes, boolean cancelable,
                           OnConfirmClickListener confirm, OnCancelClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable);
        // The positive button is always shown; with no confirm listener it only closes the dialog.
        builder.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (confirm != null) {
                    confirm.onClick();
                }
            }
        });
        if (btnNo != null) {
            builder.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (cancel != null) {
                        cancel.onClick();
                    }
                }
            });
        }
        builder.show();
    }

    //選單
    public void showAlertSheet(Context context, String title, String subTitle, boolean cancelable, List<String> items,
                               OnItemSelectListener listener) {
        // An empty or null subtitle leaves the title alone; otherwise it goes on a second line.
        String text = (subTitle == null || subTitle.isEmpty()) ? title : title + "\n" + subTitle;
        new AlertDialog.Builder(context).setTitle(text).setCancelable(cancelable)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items; listener must be non-null or a tap
                        // throws.
                        listener.onItem(which);
                    }
                })
                .show();
    }

    //帳號、密碼兩個輸入框
    public void showEDTlogin(Context context, String msg, ArrayList<String> hints, boolean cancelable, OnLoginClick click) {
        showEDT(context, msg, hints, cancelable, click, true);
    }

    //每個提示一個輸入框
    public void showEDTnormal(Context context, String title, ArrayList<String> hints, boolean cancelable, OnLoginClick click) {
        showEDT(context, title, hints, cancelable, click, false);
    }

    /**
     * One EditText per hint, in hint order; empty hints give a dialog with no fields.
     */
    private void showEDT(Context context, String title, ArrayList<String> hints, boolean cancelable, OnLoginClick click, boolean login) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText[] edits = new EditText[hints.size()];
        for (int i = 0; i < edits.length; i++) {
            edits[i] = new EditText(context);
            edits[i].setHint(hints.get(i));
            // In login mode the second field is masked as a password.
            if (login && i == 1) {
                edits[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            layout.addView(edits[i]);
        }
        new AlertDialog.Builder(context).setTitle(title).setView(layout).setCancelable(cancelable)
                .setPositiveButton(LanguageUtils.getLan(context, "alert_ok", R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // data matches hints by index, each value trimmed; for login, data[0] is
                        // the account and data[1] the password.
                        String[] data = new String[edits.length];
                        for (int i = 0; i < edits.length; i++) {
                            data[i] = edits[i].getText().toString().trim();
                        }
                        click.onItemClickOK(data);
                    }
                })
                .setNegativeButton(LanguageUtils.getLan(context, "alert_cancel", R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        click.onItemClickCancel();
                    }
                })
                .show();
    }

    public interface OnConfirmClickListener {
        void onClick();
    }

    public interface OnCancelClickListener {
        void onClick();
    }

    public interface OnItemSelectListener {
        void onItem(int position);
    }

    public interface OnLoginClick {
        void onItemClickOK(String[] data);

        void onItemClickCancel();
    }
}
