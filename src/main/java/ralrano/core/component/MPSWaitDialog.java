package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import ralrano.core.R;

/**
 * A spinner with a message, shown while a request runs. When it may be cancelled, cancelling it
 * (back key, touch outside) tells the listener, which drops the request.
 */
public class MPSWaitDialog extends Dialog {

    public interface OnDialogCancelListener {
        void onCancel();
    }

    public MPSWaitDialog(Context context, int msgRes, boolean cancelable, final OnDialogCancelListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_wait_dialog);
        ((TextView) findViewById(R.id.core_wait_message)).setText(msgRes);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        if (listener != null) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
        }
    }
}
