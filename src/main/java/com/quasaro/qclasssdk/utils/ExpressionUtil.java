/*
 * Turns expression tags in a string into inline image spans. getExpressionString compiles the
 * caller's regex and hands a SpannableString to dealExpression. dealExpression takes the first
 * match at or after a start offset and resolves its inner key, through reflection, to a drawable
 * field named "f" plus the key. It attaches a 20-dip ImageSpan there, then recurses from the end
 * of the match. A reflection failure stops the remaining matches and is logged; the string keeps
 * whatever spans were already set.
 */
package com.quasaro.qclasssdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.quasaro.qclasssdk.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
    /**
     * Holds the key from the most recent match; it is static, so every call shares it.
     */
    private static String utilstr;

    public static void dealExpression(Context context, SpannableString ss, Pattern patten, int start) throws IllegalAccessException, NoSuchFieldException {
        Matcher matcher = patten.matcher(ss);
        while (matcher.find()) {
            String key = matcher.group();
            // Each recursive call rescans from index 0, so matches before start, which were
            // already handled, are skipped.
            if (matcher.start() < start) continue;
            // Takes the text between "</" and "/>"; e.g. key "</12/>" gives "12", which is looked
            // up as field f12.
            utilstr = key.substring(key.indexOf("</") + 2, key.indexOf("/>"));
            // drawable resources are looked up by name as "f" + expression key
            Class clazz = R.drawable.class;
            Field field = clazz.getDeclaredField("f" + utilstr);
            // Field.get(null) reads the static resource id, which is turned into a string and
            // parsed back to an int.
            String o = field.get(null).toString();
            int resId = Integer.parseInt(o);
            if (resId == 0) continue;
            Resources res = context.getResources();
            Drawable d = res.getDrawable(resId);
            // Square bounds, each side sized by DensityUtil.dip2px for 20 dip.
            d.setBounds(0, 0, DensityUtil.dip2px(context, 20.0f), DensityUtil.dip2px(context, 20.0f));
            ImageSpan span = new ImageSpan(d);
            int start1 = matcher.start();
            int end = start1 + key.length();
            // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
            ss.setSpan(span, matcher.start(), end, 17);
            if (end >= ss.length()) break;
            // Each call handles only one match; the recursion from its end handles the rest, and
            // the break ends this loop.
            ExpressionUtil.dealExpression(context, ss, patten, end);
            break;
        }
    }

    public static SpannableString getExpressionString(Context context, String str, String text) {
        SpannableString spannableString = new SpannableString(str);
        // Flag 2 is Pattern.CASE_INSENSITIVE; text is the caller's regular expression.
        Pattern sinaPatten = Pattern.compile(text, 2);
        try {
            ExpressionUtil.dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
}
