/*
 * Builds and shows a ThreeButtonDialog with up to three buttons, in the fixed order right, middle
 * and cancel. Each button is added only when its listener is non-null. The dialog ignores touches
 * outside it, and the helper never dismisses it, so the listeners must. The dialog is returned so
 * callers can keep or dismiss it.
 */
package com.bralera.edu.sleepstory.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralera.edu.sleepstory.R;

public class ThreeButtonDialogHelper {
    /**
     * 显示dialog
     *
     * @param text                用户显示在对话框范围内的文本
     * @param rightButtonListener 按钮的点击事件，为null时不添加该按钮
     * @param rightButtonText     按钮文字
     * @param leftButtonListener  中间按钮的点击事件，为null时不添加该按钮
     * @param leftButtonText      中间按钮文字
     * @param cancelButtonListener 按钮的点击事件，为null时不添加该按钮
     * @param cancelButtonText    按钮文字
     */
    public static ThreeButtonDialog show(Context context, String text, final View.OnClickListener rightButtonListener, int rightButtonText,
                                         final View.OnClickListener leftButtonListener, int leftButtonText, final View.OnClickListener cancelButtonListener, int cancelButtonText) {
        ThreeButtonDialog dialog = new ThreeButtonDialog(context);
        // The context is cast to Activity, so it must be one. When that activity is finishing, an
        // empty dialog is returned without ever being shown.
        if (((Activity) context).isFinishing()) {
            return dialog;
        }

        if (rightButtonListener != null) {
            // Each caller listener is wrapped in one that forwards the clicked view unchanged. The
            // button's own layout resource sets its look: right, middle or cancel.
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
            }, leftButtonText, R.layout.dialog_button_middle);
        }
        if (cancelButtonListener != null) {
            dialog.addButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelButtonListener.onClick(v);
                }
            }, cancelButtonText, R.layout.dialog_button_cancel);
        }
        // Buttons appear only through layoutButtons, so it runs once after all adds. With no
        // listeners at all, the dialog shows just the message.
        if (cancelButtonListener != null || leftButtonListener != null || rightButtonListener != null) {
            dialog.layoutButtons();
        }
        dialog.setCanceledOnTouchOutside(false);
        // The message is set after the buttons but lives in its own container, so it still renders
        // above or apart from the button row as the layout places it.
        dialog.setMessage(text);
        dialog.show();
        return dialog;
    }
}
