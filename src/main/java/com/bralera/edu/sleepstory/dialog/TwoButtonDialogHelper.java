/*
 * Builds and shows a TwoButtonDialog, adding the right button first and then the left one styled
 * with the cancel-button layout. Each is added only if its listener is non-null. Touches outside
 * are ignored, and nothing here dismisses the dialog, so listeners have to.
 */
package com.bralera.edu.sleepstory.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralera.edu.sleepstory.R;

public class TwoButtonDialogHelper {

    /**
     * 显示dialog
     *
     * @param text                用户显示在对话框范围内的文本
     * @param rightButtonListener 按钮的点击事件，为null时不添加该按钮
     * @param rightButtonText     按钮文字
     * @param leftButtonListener  按钮的点击事件，为null时不添加该按钮
     * @param leftButtonText      按钮文字
     */
    public static TwoButtonDialog show(Context context, String text, final View.OnClickListener rightButtonListener, int rightButtonText,
                                       final View.OnClickListener leftButtonListener, int leftButtonText) {
        TwoButtonDialog dialog = new TwoButtonDialog(context);
        // Requires an Activity context. If it is finishing, an unshown dialog with no content is
        // returned.
        if (((Activity) context).isFinishing()) {
            return dialog;
        }
        if (rightButtonListener != null) {
            // The wrapper forwards the clicked view to the caller's listener unchanged.
            dialog.addButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightButtonListener.onClick(v);
                }
            }, rightButtonText, R.layout.dialog_button_right);
        }
        if (leftButtonListener != null) {
            dialog.addButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftButtonListener.onClick(v);
                }
            }, leftButtonText, R.layout.dialog_button_cancel);
        }
        // layoutButtons runs once, after both adds, and is skipped when neither listener exists,
        // leaving only the message.
        if (leftButtonListener != null || rightButtonListener != null) {
            dialog.layoutButtons();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(text);
        dialog.show();
        return dialog;
    }


}
