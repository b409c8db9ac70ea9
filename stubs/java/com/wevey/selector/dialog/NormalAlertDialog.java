/*
 * Stand-in for the com.wevey.selector NormalAlertDialog (the library is not served): a real
 * dialog with an optional title, a message and a left and a right button, sized as fractions of
 * the screen, that hands the pressed button to the listener together with itself.
 */
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NormalAlertDialog {

    private final Dialog dialog;

    private NormalAlertDialog(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        setColor(title, builder.titleTextColor);
        root.addView(title);

        TextView content = new TextView(context);
        content.setText(builder.contentText);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        setColor(content, builder.contentTextColor);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button left = button(context, builder.leftButtonText, builder.leftButtonTextColor);
        Button right = button(context, builder.rightButtonText, builder.rightButtonTextColor);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.clickLeftButton(NormalAlertDialog.this, v);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.clickRightButton(NormalAlertDialog.this, v);
                }
            }
        });
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (builder.width > 0 || builder.height > 0) {
            dialog.getWindow().setLayout(
                    builder.width > 0 ? (int) (metrics.widthPixels * builder.width) : LinearLayout.LayoutParams.WRAP_CONTENT,
                    builder.height > 0 ? (int) (metrics.heightPixels * builder.height) : LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private static Button button(Context context, String text, int colorRes) {
        Button button = new Button(context);
        button.setText(text);
        setColor(button, colorRes);
        return button;
    }

    private static void setColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(view.getContext().getResources().getColor(colorRes));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private float height;
        private float width;
        private boolean titleVisible;
        private String titleText;
        private int titleTextColor;
        private String contentText;
        private int contentTextColor;
        private String leftButtonText;
        private int leftButtonTextColor;
        private String rightButtonText;
        private int rightButtonTextColor;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param height the dialog's height as a fraction of the screen's
         */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        /**
         * @param width the dialog's width as a fraction of the screen's
         */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            this.contentTextColor = colorRes;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            this.leftButtonText = text;
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            this.leftButtonTextColor = colorRes;
            return this;
        }

        public Builder setRightButtonText(String text) {
            this.rightButtonText = text;
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            this.rightButtonTextColor = colorRes;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> listener) {
            this.listener = listener;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
