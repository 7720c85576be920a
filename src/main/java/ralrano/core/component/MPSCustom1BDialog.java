package ralrano.core.component;

import android.content.Context;

/**
 * A dialog around the caller's own view (setCustomView), with one button.
 */
public class MPSCustom1BDialog extends MPSBaseDialog {

    MPSCustom1BDialog(Builder builder) {
        super(builder, false);
    }

    public static class Builder extends MPSBaseDialog.BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public MPSCustom1BDialog create() {
            return new MPSCustom1BDialog(this);
        }
    }
}
