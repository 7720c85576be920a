// Stand-in for EBookDroid's Application class (org.ebookdroid.EBookDroidApp), the base class of
// MPSApplication. The PDF reader library is not served by any registry; this base keeps only what
// its subclass relies on: it is a plain android.app.Application.
package org.ebookdroid;

import android.app.Application;

public class EBookDroidApp extends Application {
}
