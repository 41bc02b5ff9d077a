package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import org.robolectric.RuntimeEnvironment;

import com.valtarel.fenshen.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTextUtilTest {

    private static AttributeSet textAttr(String value) {
        // The raw attribute as the XML inflater hands it over, before any resolution.
        return (AttributeSet) Proxy.newProxyInstance(AttributeSet.class.getClassLoader(),
                new Class<?>[] {AttributeSet.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAttributeCount": return 1;
                        case "getAttributeName": return "text";
                        case "getAttributeValue": return value;
                        default: return null;
                    }
                });
    }

    @Test
    public void numericReferenceResolvesThroughTheAppsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        String text = ResourceTextUtil.resolveTextAttribute(context, textAttr("@" + R.string.app_name));
        assertEquals(context.getString(R.string.app_name), text);
    }

    @Test
    public void nonNumericReferenceStaysRaw() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("@string/none", ResourceTextUtil.resolveTextAttribute(context, textAttr("@string/none")));
    }
}
