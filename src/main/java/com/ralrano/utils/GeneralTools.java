/*
 * Static helpers that the screens call directly; they keep no state of their own but read shared
 * platform state: the application's ConnectivityManager, the push setting in Preferences, and a
 * private preferences file of per-path decryption flags. The date helpers work as a chain:
 * convertStr2Millis turns server text into local-time milliseconds with 0 for anything unreadable,
 * and getLeftDaysVisible and getExpiredLeftTime both build on that zero to decide whether an
 * expiry reminder is shown.
 */
package com.ralrano.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;
import com.ralrano.app.MPSApplication;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.dayu.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers shared by the screens: text checks, dates, sizes, toasts, the network state.
 */
public class GeneralTools {

    /**
     * One day in milliseconds, the unit for rounding up the days left before expiry.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Debug log. */
    public static void dazhi(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.d.
        Log.d("dazhi", String.valueOf(msg));
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * True as soon as one argument is null or ""; with no arguments the loop never runs and the
     * answer is false.
     */
    public static boolean isAnyEmpty(String... strs) {
        for (String str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Besides ideographs this counts CJK punctuation and the full-width forms block, so a
        // full-width comma or letter also returns true.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean isZh(Context context) {
        // Only the language code is checked, so both simplified and traditional Chinese locales
        // match.
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }

    public static boolean checkPhoneNumber(String phone) {
        // Exactly eleven digits starting with 1: 12345678901 passes, 2345678901 and +8612345678901
        // fail; null gives false.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static boolean isEmailFormat(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static String intTo2String(int value) {
        // Locale.US keeps the digits ASCII whatever the device language; 7 gives "07", 123 stays
        // "123".
        return String.format(Locale.US, "%02d", value);
    }

    /** Seconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatMediaTime(long seconds) {
        // Example: 3725 s gives h = 1, minutes (3725 % 3600) / 60 = 2 and seconds 5, so "1:02:05";
        // 75 s gives "01:15".
        long h = seconds / 3600;
        String ms = intTo2String((int) (seconds % 3600 / 60)) + ":" + intTo2String((int) (seconds % 60));
        return h > 0 ? h + ":" + ms : ms;
    }

    /**
     * The server's time ("2026-12-17T10:00:00", "2026-12-17 10:00:00.123", "2026-12-17") in
     * milliseconds, read as local time; 0 when it can't be read.
     */
    public static long convertStr2Millis(String time) {
        // Ten characters is the shortest readable form, the bare date.
        if (isEmpty(time) || time.length() < 10) {
            return 0;
        }
        // Replacing T lets the ISO form and the space form share one pattern.
        String text = time.replace('T', ' ');
        try {
            // From 19 characters on, the time to the second is read and anything after, such as
            // fractions, is dropped; a shorter text such as "2026-12-17 10:00" falls to the
            // date-only branch and reads as midnight.
            if (text.length() >= 19) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text.substring(0, 19)).getTime();
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.substring(0, 10)).getTime();
        } catch (Exception e) {
            // Any parse failure maps to 0, the value the other date helpers treat as no time.
            return 0;
        }
    }

    /** "N天后过期" for a task that expires later on, else null. */
    public static String getExpiredLeftTime(Context context, String expiredTime) {
        // Leaves early when no reminder is due, so left below is normally positive.
        if (getLeftDaysVisible(expiredTime)) {
            return null;
        }
        long left = convertStr2Millis(expiredTime) - System.currentTimeMillis();
        // Rounds up to whole days: 36 hours left gives (36h + 24h - 1 ms) / 24h = 2, exactly 24
        // hours gives 1, one minute gives 1.
        return context.getString(R.string.found_expired_left_days, (left + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    /** True when no expiry reminder is due: no expiry time, or the time has passed. */
    public static boolean getLeftDaysVisible(String expiredTime) {
        long millis = convertStr2Millis(expiredTime);
        // A missing or unreadable time also hides the reminder, since it reads as 0.
        return millis == 0 || millis <= System.currentTimeMillis();
    }

    public static <T> T convertJsonToObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    /**
     * A question of an exam or survey as the server sends it: {id, type, title, answer, score,
     * min_length (an open answer's least length), materials [{id, title, url, category, type}]}.
     */
    public static QuestionEntity getJsontoQuestionEntity(JSONObject json) {
        QuestionEntity question = new QuestionEntity();
        // Missing keys do not throw: optString gives "" and optInt gives 0, so an absent
        // min_length reads as 0.
        question.set_QuesitonID(json.optString("id"));
        question.set_Type(json.optInt("type"));
        question.set_Title(json.optString("title"));
        question.set_RightOption(json.optString("answer"));
        question.set_Score(json.optInt("score"));
        question.set_EditLenth(json.optInt("min_length"));
        JSONArray materials = json.optJSONArray("materials");
        if (materials != null) {
            List<QuestionEntity.QuestionImage> images = new ArrayList<QuestionEntity.QuestionImage>();
            for (int i = 0; i < materials.length(); i++) {
                JSONObject material = materials.optJSONObject(i);
                // QuestionImage is an inner class, so each one is created through, and tied to,
                // this question.
                QuestionEntity.QuestionImage image = question.new QuestionImage();
                image.setImageID(material.optString("id"));
                image.setImageTilte(material.optString("title"));
                image.setImageUrl(material.optString("url"));
                image.setImageCategory(material.optInt("category"));
                image.setType(material.optInt("type"));
                images.add(image);
            }
            // Without a materials array the question's image list is left unset rather than set
            // empty.
            question.setQuestionImages(images);
        }
        return question;
    }

    /** The src addresses of the img tags in an html piece. */
    public static ArrayList<String> getCompleteUrl(String html) {
        ArrayList<String> urls = new ArrayList<String>();
        // Case-insensitive; the lazy [^>]*? stops at the first src in the tag and the group runs
        // to the next quote, e.g. <IMG class="a" src='x.png'> yields x.png; a src without quotes
        // is not matched.
        Matcher matcher = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        return urls;
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles gives null for a plain file or a missing path, and then only the final delete
        // runs.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children go first because File.delete removes a directory only when it is
                    // empty; their results are ignored, and any that remain make the final delete
                    // return false.
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /** The app's version name. */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // A missing package or any other failure gives an empty name instead of throwing.
            return "";
        }
    }

    public static boolean isNetworkConnected() {
        // Uses the application instance, so it needs no Context but requires MPSApplication to
        // exist.
        ConnectivityManager cm = (ConnectivityManager) MPSApplication.instance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The avatar drawn as text: the last character of the name, or the first when lastChar is false. */
    public static void showDefaultHeader(TextView view, String name, boolean lastChar) {
        // A null or empty name clears the text.
        if (isEmpty(name)) {
            view.setText("");
        } else {
            // For "abc" the last character is "c" and the first "a".
            view.setText(lastChar ? name.substring(name.length() - 1) : name.substring(0, 1));
        }
    }

    /** Asks the upgrade service, without a word to the user, whether a newer version of the app is out. */
    public static void checkAPKVersion(Activity activity) {
        Beta.checkUpgrade(false, true);
    }

    /** Push follows the user's setting (on unless switched off). */
    public static void initPush(Activity activity) {
        // A key never written counts as allowed, so push is resumed in that case.
        if (Preferences.getBoolean(Constants.Settings.CAN_PUSH, true)) {
            JPushInterface.resumePush(activity.getApplicationContext());
        } else {
            JPushInterface.stopPush(activity.getApplicationContext());
        }
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the pick comes back
     * to that Activity's onActivityResult with requestCode.
     */
    public static void getPicFromGallery(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void getPicFromCamera(Context context, Uri photoUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full picture to photoUri, so the caller reads it from there
        // rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Whether the video file at this path was already decrypted for playing. */
    public static boolean hasDecrypted(Context context, String path) {
        // Flags live in the private preferences file mps_decrypted keyed by the full path; a path
        // never recorded reads as not decrypted.
        return context.getSharedPreferences("mps_decrypted", Context.MODE_PRIVATE).getBoolean(path, false);
    }

    public static void setDecryptedStatus(Context context, String path, boolean decrypted) {
        // commit writes to disk synchronously on the calling thread; its success result is
        // ignored.
        context.getSharedPreferences("mps_decrypted", Context.MODE_PRIVATE).edit().putBoolean(path, decrypted).commit();
    }
}
