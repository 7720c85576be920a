/*
 * Wraps a progress layout in a title-less dialog whose bar maximum, progress and tip text the
 * caller updates as work advances. Touching outside never cancels it; whether the back key does
 * follows the cancelable flag. A cancel reaches the optional listener.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralrano.core.R;

/**
 * A progress bar with a tip line (e.g. "40% [1/3]"), shown during uploads.
 */
public class MPSProgressDialog extends Dialog {

    public interface OnDialogCancelListener {
        void onCancel();
    }

    private ProgressBar mProgressBar;
    private TextView mTip;

    public MPSProgressDialog(Context context, boolean cancelable, final OnDialogCancelListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_progress_dialog);
        mProgressBar = (ProgressBar) findViewById(R.id.core_progress_bar);
        mTip = (TextView) findViewById(R.id.core_progress_tip);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // The listener is attached only when given. It fires on a cancel, not when the dialog is
        // simply dismissed.
        if (listener != null) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
        }
    }

    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setProgressTip(String tip) {
        mTip.setText(tip);
    }
}
