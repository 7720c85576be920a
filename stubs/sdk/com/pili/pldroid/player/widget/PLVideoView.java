// Stand-in for the Pili PLDroidPlayer's video view (com.pili.pldroid.player.widget.PLVideoView),
// which no registry serves. The code uses only its display aspect-ratio modes, which
// PLVideoTextureView takes; the view itself is that texture view.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PLVideoView extends PLVideoTextureView {

    /** The video's own size. */
    public static final int ASPECT_RATIO_ORIGIN = 0;
    /** Scaled to fit inside the view. */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    /** Scaled to fill the view, cropping the overflow. */
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
