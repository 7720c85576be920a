/*
 * Application object that sets up shared services at start-up and hands them out through static
 * and instance accessors. onCreate stores the singleton, configures the global image loader, loads
 * the package-specific BaseConfig by reflection and opens the cache database. It then initialises
 * the push, support chat, sharing and crash reporting libraries. Network calls share one Volley
 * RequestQueue and one VolleyRequestHelper, both created lazily in static fields.
 * addToRequestQueue sets a tag, timeout and retry policy on each request before queuing it. The
 * config and database manager are also created lazily by their getters if still null.
 */
package com.ralrano.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralrano.common.http.WithoutRetryPolicy;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.BaseConfig;
import com.ralrano.persistence.CacheDBManager;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MeiQiaImageLoader;
import com.ralrano.utils.VolleyRequestHelper;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.Bugly;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.ebookdroid.EBookDroidApp;

public class MPSApplication extends EBookDroidApp {

    public static final String TAG = "GikooVolleyPatterns";
    private static MPSApplication instance;
    private static VolleyRequestHelper requestHelper;
    private static RequestQueue volleyRequestQueue;
    public static boolean hasShowSuperGuide = false;
    /**
     * Set by BaseActivity.onStop when the app leaves the foreground and cleared by the next
     * BaseActivity.onResume that finds it set.
     */
    public static boolean mAppIsBackgroud = false;
    
    /** 当前基础配置信息 */
    private BaseConfig appConfig;
    /**
     * Captured at class load, before initImageLoader runs, but ImageLoader.getInstance returns the
     * one singleton that init configures, so getImageLoader callers see that configuration.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private CacheDBManager mDBManager;

    public BaseConfig getAppConfig() {
        // If the reflective lookup in onCreate failed, appConfig is still null and each call
        // retries it; a retry that fails again returns null.
        if (appConfig == null) {
            initOEMConfig();
        }
        return appConfig;
    }

    public CacheDBManager getDBManager() {
        // onCreate already assigns and opens the manager, so this branch only opens it when the
        // field is still null.
        if (mDBManager == null) {
            mDBManager = CacheDBManager.getInstance(this);
            mDBManager.open();
        }
        return mDBManager;
    }

    // ------------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onCreate() {

    	super.onCreate();

        instance  = this;

        // ImageLoader must be initialised before any displayImage call, such as the one in
        // GridMaterialAdapter, so this is done first in onCreate.
        initImageLoader(getApplicationContext());

        //初始化app配置信息
        initOEMConfig();

        mDBManager = CacheDBManager.getInstance(this);
        mDBManager.open();
        
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

    	MeiQiaImageLoader mimage = new MeiQiaImageLoader();

    	MQConfig.init(this, "YOUR_MEIQIA_APP_KEY",mimage, new OnInitCallback() {
    		@Override
    		public void onSuccess(String clientId) {
    		}
    		@Override
    		public void onFailure(int code, String message) {
    		}
    	});
    	UMShareAPI.get( this );
		// The share app id and secret are chosen through AppConfig from the current package name.
		PlatformConfig.setWeixin(AppConfig.getWXShareAppID(AppConfig
				.getPackage()), AppConfig
				.getWXShareAppSecret(AppConfig.getPackage()));
		Bugly.init(getApplicationContext(), AppConfig.getTencetUpdateKey(), false);
    }


    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        // MultiDex.install lets classes in secondary dex files load before onCreate runs, and it
        // has to follow super.attachBaseContext.
        MultiDex.install(this);
    }

    /**
     * Called when the overall system is running low on memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees only the image loader's memory cache; the disk cache is kept.
        imageLoader.clearMemoryCache();
    }

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized MPSApplication instance() {
        return instance;
    }

    /**
     * 初始化OEM相关信息
     */
    public void initOEMConfig() {

        // For example, package "com.a.b" selects class com.ralrano.oem.controller.com_a_b. That
        // class needs a public no-arg constructor. On any failure appConfig keeps its old value.
        String className = getPackageName().replace(".", "_");

        try {
            Class<?> clas = Class.forName("com.ralrano.oem.controller." + className);
            BaseConfig config = (BaseConfig) clas.newInstance();
            appConfig = config;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public VolleyRequestHelper getAppRequestHelper() {
        // Returns the shared helper with its volley tag reset to null.
        return initRequestHelper();
    }
    
    public VolleyRequestHelper getAppRequestHelper(String tag) {
        return initRequestHelper(tag);
    }

    private VolleyRequestHelper initRequestHelper() {
        // Creation is double-checked under a lock on VolleyRequestHelper.class, and the outer
        // check skips the lock once the helper exists.
        if (requestHelper == null) {
            synchronized (VolleyRequestHelper.class) {
                if (requestHelper == null) {
                    requestHelper = new VolleyRequestHelper(this);
                }
            }
        }
        requestHelper.setVolleyTag(null);
        return requestHelper;
    }
    
    /**
     * The tag reaches the constructor only on first creation. Every call then sets it on the one
     * shared helper, so the most recent caller's tag is the one in effect.
     */
    private VolleyRequestHelper initRequestHelper(String tag) {
        if (requestHelper == null) {
            synchronized (VolleyRequestHelper.class) {
                if (requestHelper == null) {
                    requestHelper = new VolleyRequestHelper(this, tag);
                }
            }
        }
        requestHelper.setVolleyTag(tag);
        return requestHelper;
    }

    /**
     * @return The Volley Request queue, the queue will be created if it is null.
     */
    private RequestQueue getRequestQueue() {
        // Built lazily from the static instance, so it relies on onCreate having set that field.
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(instance);
        }
        return volleyRequestQueue;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then
     * it is used else Default TAG is used.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, int timeOut, boolean shouldRetry) {
        if (req != null) {
            // An empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels every request
            // queued without one.
            req.setTag(GeneralTools.isEmpty(tag) ? TAG : tag);
            // Non-positive timeouts become 180000, e.g. 0 becomes 180000 and 5000 stays 5000. With
            // retry on, DefaultRetryPolicy allows one retry, and a multiplier of 1.0 doubles its
            // timeout, e.g. 5000 then 10000.
            timeOut = timeOut > 0 ? timeOut : 180000;
            if (shouldRetry) {
                req.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                    1,
                    1.0F));
            } else {
                req.setRetryPolicy(new WithoutRetryPolicy());
            }
            getRequestQueue().add(req);
        }
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued, since the queue is only created by
        // getRequestQueue.
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(tag);
        }
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void initImageLoader(Context context) {
        // Loader threads run at NORM_PRIORITY - 2, and only one size per image URI is kept in
        // memory. Disk files are named by an MD5 of the URI, and queued tasks run newest first
        // (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
