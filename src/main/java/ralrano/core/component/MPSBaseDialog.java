/*
 * Builds the shared alert layout from a builder's fields. Each concrete dialog's Builder collects
 * the title, message, custom view, button texts and listeners through chained setters, and this
 * constructor reads them once to fill the views and wire the buttons. The click handlers keep the
 * builder itself and read its listener fields at click time, so changing a listener on the builder
 * after create() changes what a later click does. The twoButtons flag decides whether the negative
 * button is shown and wired at all.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ralrano.core.R;

/**
 * What the alert and custom dialogs share: a title, a message or a custom view, and one or two
 * buttons. A button without a listener dismisses the dialog; one with a listener leaves that to
 * the listener.
 */
class MPSBaseDialog extends Dialog {

    MPSBaseDialog(final BaseBuilder<?> b, boolean twoButtons) {
        super(b.mContext);
        // This must come before setContentView, because a window feature can't be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_alert_dialog);
        TextView title = (TextView) findViewById(R.id.core_dialog_title);
        TextView message = (TextView) findViewById(R.id.core_dialog_message);
        FrameLayout custom = (FrameLayout) findViewById(R.id.core_dialog_custom);
        Button positive = (Button) findViewById(R.id.core_dialog_positive);
        Button negative = (Button) findViewById(R.id.core_dialog_negative);

        // Only null hides the view. Any non-null text, even one of length zero, keeps it visible.
        title.setVisibility(b.mTitle == null ? View.GONE : View.VISIBLE);
        title.setText(b.mTitle);
        message.setVisibility(b.mMessage == null ? View.GONE : View.VISIBLE);
        message.setText(b.mMessage);
        // The custom view goes into its frame whether or not a message is set, so both can show at
        // once.
        if (b.mCustomView != null) {
            custom.addView(b.mCustomView);
        }
        // With no text set, the button keeps the label it has in the layout.
        if (b.mPositiveText != null) {
            positive.setText(b.mPositiveText);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener receives the dialog and has to call dismiss() itself if the dialog
                // should close.
                if (b.mPositiveListener == null) {
                    dismiss();
                } else {
                    b.mPositiveListener.onPositiveClick(MPSBaseDialog.this);
                }
            }
        });
        // One-button dialogs hide the negative button and stop here, so any negative text or
        // listener on the builder is ignored.
        if (!twoButtons) {
            negative.setVisibility(View.GONE);
            return;
        }
        if (b.mNegativeText != null) {
            negative.setText(b.mNegativeText);
        }
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.mNegativeListener == null) {
                    dismiss();
                } else {
                    b.mNegativeListener.onNegativeClick(MPSBaseDialog.this);
                }
            }
        });
    }

    /** The setters return the builder itself, so that calls can be chained. */
    @SuppressWarnings("unchecked")
    static class BaseBuilder<B extends BaseBuilder<B>> {
        final Context mContext;
        CharSequence mTitle;
        CharSequence mMessage;
        View mCustomView;
        CharSequence mPositiveText;
        CharSequence mNegativeText;
        MPSAlertInterface.PositiveClickListener mPositiveListener;
        MPSAlertInterface.NegativeClickListener mNegativeListener;

        BaseBuilder(Context context) {
            mContext = context;
        }

        /**
         * The string is resolved at once with the builder's context, so a bad id throws here
         * rather than at create().
         */
        public B setTitle(int resId) {
            mTitle = mContext.getString(resId);
            return (B) this;
        }

        /** A text, or a value of the server's JSON (SettingUserView passes js.opt("name")); null shows none. */
        public B setTitle(Object title) {
            // Any object becomes its toString() text; for example, an Integer 5 gives the title
            // "5".
            mTitle = title == null ? null : title.toString();
            return (B) this;
        }

        public B setMessage(int resId) {
            mMessage = mContext.getString(resId);
            return (B) this;
        }

        public B setMessage(String message) {
            mMessage = message;
            return (B) this;
        }

        public B setCustomView(View view) {
            mCustomView = view;
            return (B) this;
        }

        /**
         * This resolves the id and delegates to the String overload, so both overloads set the
         * same two fields.
         */
        public B setOnPositiveClickListener(int textId, MPSAlertInterface.PositiveClickListener listener) {
            return setOnPositiveClickListener(mContext.getString(textId), listener);
        }

        public B setOnPositiveClickListener(String text, MPSAlertInterface.PositiveClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return (B) this;
        }

        /**
         * Text and listener are set together. A null listener leaves the button only dismissing.
         */
        public B setOnNegativeClickListener(int textId, MPSAlertInterface.NegativeClickListener listener) {
            mNegativeText = mContext.getString(textId);
            mNegativeListener = listener;
            return (B) this;
        }
    }
}
