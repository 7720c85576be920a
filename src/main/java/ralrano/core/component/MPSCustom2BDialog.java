package ralrano.core.component;

import android.content.Context;

/**
 * A dialog around the caller's own view (setCustomView), with two buttons.
 */
public class MPSCustom2BDialog extends MPSBaseDialog {

    MPSCustom2BDialog(Builder builder) {
        super(builder, true);
    }

    public static class Builder extends MPSBaseDialog.BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public MPSCustom2BDialog create() {
            return new MPSCustom2BDialog(this);
        }
    }
}
