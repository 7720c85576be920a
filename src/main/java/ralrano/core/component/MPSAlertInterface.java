package ralrano.core.component;

import android.app.Dialog;

/**
 * The button listeners of the MPS dialogs. Each gets the dialog it was clicked in and decides
 * itself whether to dismiss it.
 */
public interface MPSAlertInterface {

    public interface PositiveClickListener {
        void onPositiveClick(Dialog dialog);
    }

    public interface NegativeClickListener {
        void onNegativeClick(Dialog dialog);
    }
}
