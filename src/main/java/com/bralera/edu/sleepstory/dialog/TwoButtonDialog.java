/*
 * A dialog that puts an HTML-formatted message over a row of weighted buttons with 1-pixel gray
 * dividers between them. The constructor inflates the full layout at once, so callers may add
 * buttons and set the message before showing it. onCreate installs that prepared tree at full
 * width. addButton only queues buttons; layoutButtons puts them into the row in queue order and
 * makes the row visible when the queue is non-empty.
 */
package com.bralera.edu.sleepstory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralera.edu.sleepstory.R;

import java.util.ArrayList;
import java.util.List;

public class TwoButtonDialog extends Dialog {

    private final Context context;
    private View contentView;
    private LinearLayout buttonLayout;
    private FrameLayout messageLayout;
    /**
     * The queue that layoutButtons walks. Anything added after layoutButtons has run stays out of
     * the row.
     */
    private final List<Button> buttons = new ArrayList<>();

    public TwoButtonDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        initViews();
    }

    private void addDivider(LinearLayout linearLayout) {
        // Width 1 pixel and weight 0 keep the divider thin while the buttons split the rest of the
        // row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0f;
        View view = new View(context);
        view.setBackgroundColor(0xffd7d7d7);
        linearLayout.addView(view, layoutParams);
    }

    private void addButtonView(LinearLayout linearLayout, Button button) {
        // Buttons from addButton already hold XML layout params because they were inflated against
        // buttonLayout, so they take the else branch. Only parameterless buttons get the
        // equal-share weight of 1.
        if (button.getLayoutParams() == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            linearLayout.addView(button, layoutParams);
        } else {
            linearLayout.addView(button);
        }
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        buttonLayout = contentView.findViewById(R.id.buttonLayout);
        messageLayout = contentView.findViewById(R.id.messageLayout);
    }

    public TwoButtonDialog layoutButtons() {
        if (buttons != null && buttons.size() > 0) {
            buttonLayout.setVisibility(View.VISIBLE);

            // Dividers sit only between neighbours. Two buttons give button, divider, button, so
            // the row has three children.
            for (int i = 0; i < buttons.size(); i++) {
                final Button button = buttons.get(i);
                addButtonView(buttonLayout, button);
                if (i < buttons.size() - 1) {
                    addDivider(buttonLayout);
                }
            }
        }
        return this;
    }

    public Button addButton(View.OnClickListener listener, int title, int layoutRes) {
        // Inflated with buttonLayout as parent but not attached, so XML sizing is kept and the row
        // stays unchanged until layoutButtons.
        Button button = (Button) LayoutInflater.from(context).inflate(layoutRes, buttonLayout, false);
        button.setText(title);
        button.setOnClickListener(listener);
        buttons.add(button);
        return button;
    }

    public void setMessage(CharSequence message) {
        View childView = LayoutInflater.from(context).inflate(R.layout.dialog_message_two, messageLayout, false);
        TextView textView = childView.findViewById(R.id.message);
        // Html.fromHtml turns tags into styling, so a plain '<' must be escaped. A null message
        // throws on toString, and repeated calls stack message views.
        textView.setText(Html.fromHtml(message.toString()));
        messageLayout.addView(childView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, with contentView already holding whatever was added beforehand.
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
