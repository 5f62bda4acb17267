/*
 * A dialog that shows an HTML-formatted message above a horizontal row of buttons separated by
 * thin gray dividers. The whole view tree is inflated in the constructor, so addButton and
 * setMessage can be called before the dialog is shown, and onCreate then installs that tree as
 * full-width content. addButton only collects buttons. They reach the screen when layoutButtons
 * places them in insertion order, and that call is also what makes the button row visible.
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

public class ThreeButtonDialog extends Dialog {

    private final Context context;
    private View contentView;
    private LinearLayout buttonLayout;
    private FrameLayout messageLayout;
    /**
     * Buttons in the order addButton received them. layoutButtons reads this list once, so a
     * button added after that call is never placed in the row.
     */
    private final List<Button> buttons = new ArrayList<>();

    public ThreeButtonDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        initViews();
    }

    private void addDivider(LinearLayout linearLayout) {
        // A 1-pixel-wide, full-height line with weight 0, so it keeps its width while the weighted
        // buttons share the remaining space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0f;
        View view = new View(context);
        view.setBackgroundColor(0xffd7d7d7);
        linearLayout.addView(view, layoutParams);
    }

    private void addButtonView(LinearLayout linearLayout, Button button) {
        // addButton inflates with buttonLayout as root, so its buttons carry layout params from
        // their XML and are added as is. The equal-weight branch covers buttons that arrive with
        // no params at all.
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

    public ThreeButtonDialog layoutButtons() {
        if (buttons != null && buttons.size() > 0) {
            buttonLayout.setVisibility(View.VISIBLE);

            // A divider follows every button except the last. Three buttons give button, divider,
            // button, divider, button, and one button gives no divider.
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
        // Inflating against buttonLayout without attaching keeps the XML layout params but leaves
        // the button out of the row until layoutButtons adds it.
        Button button = (Button) LayoutInflater.from(context).inflate(layoutRes, buttonLayout, false);
        button.setText(title);
        button.setOnClickListener(listener);
        buttons.add(button);
        return button;
    }

    public void setMessage(CharSequence message) {
        View childView = LayoutInflater.from(context).inflate(R.layout.dialog_message_three, messageLayout, false);
        TextView textView = childView.findViewById(R.id.message);
        // The text is parsed as HTML, so tags format it and a literal '<' has to be escaped. A
        // null message throws here, and each call adds another message view below the previous
        // ones.
        textView.setText(Html.fromHtml(message.toString()));
        messageLayout.addView(childView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show. contentView was built in the constructor, so buttons and
        // messages added before show are already inside it.
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
