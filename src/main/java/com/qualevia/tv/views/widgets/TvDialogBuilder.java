/*
 * Builds a TV-styled dialog that must be used in a fixed order. createDialog inflates the layout
 * and hides the title, the message and both buttons. The setters fill in text and listeners and
 * record what was supplied in the has flags. show then turns those flags into visibility, layout
 * and focus before displaying the dialog. Every setter uses views that createDialog creates, so
 * createDialog has to be called first.
 */
package com.qualevia.tv.views.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevia.tv.R;

public class TvDialogBuilder {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * These flags start false and only the matching setters set them. applyViewState reads them,
     * so views are hidden once in createDialog and shown once in show.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    /**
     * Picks which button applyViewState asks to take focus; nothing in this class changes it from
     * true.
     */
    private boolean focusPositive = true;

    public TvDialogBuilder(Context context) {
        this.context = context;
    }

    public TvDialogBuilder createDialog() {
        // Inflated with no parent, so the root's own layout attributes are not applied; the
        // dialog's content view decides its size.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.widget_tv_dialog, null);
        titleView = dialogView.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = dialogView.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = dialogView.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = dialogView.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        // getStyle is public and non-final, so a subclass can return another theme, which is read
        // once here.
        dialog = new Dialog(context, getStyle());
        dialog.setContentView(dialogView);
        // Sets the window's width attribute to the x800 dimension converted to pixels.
        dialog.getWindow().getAttributes().width =
                context.getResources().getDimensionPixelOffset(R.dimen.x800);
        return this;
    }

    public TvDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty string gets a fixed placeholder title; any other value, null included, goes
        // straight to setText.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public TvDialogBuilder setMessage(String msg) {
        hasMessage = true;
        // An empty message still counts as set, so the message view is shown blank and the default
        // title in applyViewState is not used.
        if ("".equals(msg)) {
            messageView.setText("");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public TvDialogBuilder setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }


    public TvDialogBuilder setPositiveButton(String txt, final View.OnClickListener clickListener) {
        hasPositive = true;
        if ("".equals(txt)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(txt);
        }
        // The wrapper runs the caller's listener first, if there is one, and then dismisses;
        // calling this method again replaces the earlier wrapper.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public TvDialogBuilder setNegativeButton(String txt, final View.OnClickListener clickListener) {
        hasNegative = true;
        if ("".equals(txt)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(txt);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        dialog.setOnKeyListener(keyListener);
    }

    public void setCanceledOnTouchOutside(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
    }

    public int getStyle() {
        return R.style.TVDialogStyle;
    }

    private void applyViewState() {
        // With neither a title nor a message, a fixed default title is shown so the dialog is
        // never blank.
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no buttons set, the positive button gets a fixed label and a listener that only
        // dismisses, so the dialog can always be closed.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }
        // A single button gets new 240 by 80 params centred in its RelativeLayout parent, which
        // replaces any rules from the layout file.
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    context.getResources().getDimensionPixelOffset(R.dimen.x240),
                    context.getResources().getDimensionPixelOffset(R.dimen.x80));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            positiveButton.setLayoutParams(params);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    context.getResources().getDimensionPixelOffset(R.dimen.x240),
                    context.getResources().getDimensionPixelOffset(R.dimen.x80));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            negativeButton.setLayoutParams(params);
        }
        // Only a visible button is asked to take focus; if the preferred button is hidden, no
        // button is focused here.
        if (focusPositive) {
            if (positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
                positiveButton.requestFocus();
            }
        } else {
            if (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
                negativeButton.requestFocus();
            }
        }
    }

    /**
     * applyViewState must run before dialog.show so that visibility and focus are settled before
     * the window appears; every call applies it again.
     */
    public void show() {
        applyViewState();
        dialog.show();
    }
}
