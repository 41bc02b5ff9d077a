/*
 * Provides two view helpers. dpToPx converts density-independent pixels to whole pixels, and
 * resolveTextAttribute reads the raw text attribute from an AttributeSet and turns a numeric @id
 * reference into its string.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ResourceTextUtil {

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String resolveTextAttribute(Context context, AttributeSet attrs) {
        String ret = null;

        if (attrs != null) {
            int attrCount = attrs.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                String attrName = attrs.getAttributeName(i);
                if (!TextUtils.isEmpty(attrName) && attrName.equals("text")) {
                    ret = attrs.getAttributeValue(i);
                    break;
                }
            }
        }

        // For "@123", id 123 is looked up. A non-numeric or unknown reference leaves the raw "@"
        // value as the result.
        if (!TextUtils.isEmpty(ret) && ret.startsWith("@")) {
            String resIdStr = ret.substring(1);
            int resId;

            try {
                resId = TextUtils.isEmpty(resIdStr) ? -1 : Integer.parseInt(resIdStr.trim());
            } catch (Exception ex) {
                resId = -1;
            }
            if (resId != -1) {
                try {
                    ret = context.getString(resId);
                } catch (Exception ignored) {
                }
            }
        }

        return ret;
    }
}
