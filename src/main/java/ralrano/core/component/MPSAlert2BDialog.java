package ralrano.core.component;

import android.content.Context;

/**
 * An alert with a title and a message, with two buttons.
 */
public class MPSAlert2BDialog extends MPSBaseDialog {

    MPSAlert2BDialog(Builder builder) {
        super(builder, true);
    }

    public static class Builder extends MPSBaseDialog.BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public MPSAlert2BDialog create() {
            return new MPSAlert2BDialog(this);
        }
    }
}
