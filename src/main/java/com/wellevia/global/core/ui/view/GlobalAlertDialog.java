/*
 * Builds a small, borderless alert dialog from a layout resource that is looked up by name,
 * filling in a title, a message, up to two action buttons and an optional close icon. The Builder
 * collects text and listeners through chained setters. build() inflates a fresh layout, finds each
 * view by resource name through ResourceUtils, and wires every button so it runs its listener and
 * then dismisses the dialog. Buttons that were never given text are hidden. The window is sized
 * from named dimensions and shown in immersive fullscreen.
 */
package com.wellevia.global.core.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtils;

public class GlobalAlertDialog extends Dialog {

    /**
     * The title feature must be requested before any content is set; build() only calls
     * setContentView after this constructor has run, so the order holds. setCancelable(false) also
     * stops the back key from dismissing the dialog, so only the buttons close it.
     */
    public GlobalAlertDialog(Context context) {
        super(context);
        // 去除系统默认的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 默认点击外部不消失
        setCancelable(false);
        if (getWindow() != null) {
            // 默认背景透明度
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * All fields start out null, and build() treats an unset value as a request for the default
     * behaviour.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private Spannable messageSpannable;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private View.OnClickListener closeListener;
        /**
         * Holds one of the View visibility constants; the close icon stays hidden unless
         * setCloseButton changes it.
         */
        private int closeVisibility = View.GONE;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call creates a new dialog. The button lambdas read the listener fields when they
         * are clicked, not when the dialog is built, so calling a setter after build() changes
         * which listener an already-built dialog runs. Whether a button is shown is decided here,
         * at build time.
         */
        public GlobalAlertDialog build() {
            final GlobalAlertDialog dialog = new GlobalAlertDialog(context);

            // Inflating with a null root discards the root's layout params; the window size set
            // just below decides the size instead.
            View layout = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "global_alertdialog"), null);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                // Dimensions come back as float pixels and are truncated to int for setLayout.
                window.setLayout((int) ResourceUtils.getDimension(context, "global_base_alert_small_bg_width"), (int) ResourceUtils.getDimension(context, "global_base_alert_small_bg_height"));
                // Immersive sticky together with the fullscreen and hide-navigation flags keeps
                // the status and navigation bars hidden while the dialog has focus.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            // The layout must contain all six ids, because every result is used below without a
            // null check.
            TextView tvTitle = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_title"));
            TextView tvContent = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_content"));
            TextView btnPositive = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_positive"));
            TextView btnNegative = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_negative"));
            View divider = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_divider"));
            ImageView ivClose = layout.findViewById(ResourceUtils.getViewId(context, "global_alert_close"));

            // Title
            if (title != null) {
                tvTitle.setText(title);
            } else {
                // With no title set, a default string resource named global_lib_tips is shown.
                tvTitle.setText(ResourceUtils.getString(context, "global_lib_tips"));
            }

            // Content
            if (messageSpannable != null) {
                // A Spannable message takes precedence over a plain one when both are set; if
                // neither is set, the content view gets null and shows no text.
                tvContent.setText(messageSpannable);
            } else {
                tvContent.setText(message);
            }

            // Positive button
            if (positiveText != null) {
                btnPositive.setText(positiveText);
                // The listener runs first and the dialog is then dismissed, whether or not a
                // listener was supplied.
                btnPositive.setOnClickListener(v -> {
                    if (positiveListener != null) positiveListener.onClick(v);
                    dialog.dismiss();
                });
            } else {
                btnPositive.setVisibility(View.GONE);
                // The divider is hidden if either button is missing, so it only appears when both
                // buttons are present.
                divider.setVisibility(View.GONE);
            }

            // Negative button
            if (negativeText != null) {
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(v -> {
                    if (negativeListener != null) negativeListener.onClick(v);
                    dialog.dismiss();
                });
            } else {
                btnNegative.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // The click handler is attached even when the icon is hidden, so making it visible
            // later still dismisses the dialog.
            ivClose.setVisibility(closeVisibility);
            ivClose.setOnClickListener(v -> {
                if (closeListener != null) closeListener.onClick(v);
                dialog.dismiss();
            });

            return dialog;
        }

        public Builder setMessage(String text) {
            this.message = text;
            return this;
        }

        public Builder setMessage(Spannable spannable) {
            this.messageSpannable = spannable;
            return this;
        }

        public Builder setTitle(String text) {
            this.title = text;
            return this;
        }

        /**
         * A null text hides the button at build time, even when a listener is given.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * visibility is expected to be View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        public Builder setCloseButton(int visibility, View.OnClickListener listener) {
            this.closeVisibility = visibility;
            this.closeListener = listener;
            return this;
        }
    }
}
