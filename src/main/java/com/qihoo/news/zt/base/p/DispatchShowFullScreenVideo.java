/*
 * Wraps a deprecated full-screen video display request, with scene and sub-scene, in a Bundle for
 * the dispatcher. PARSER rebuilds it on the receiving side from that Bundle, and getDispatchMethod
 * returns the same constant the parser reports.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;

import app.core.StringDecrypter;

/**
 * 显示全屏视频广告的事件调度类。
 * <p/>
 * 废弃
 */
@Deprecated
public class DispatchShowFullScreenVideo implements Dispatchable {

    public Bundle bundle;

    public int scene, subScene;

    public DispatchShowFullScreenVideo(int s_, int ss_) {
        bundle = new Bundle();
        // Both ints go into the bundle under fixed keys, since the receiver sees only the bundle
        // and reads these keys back in the private constructor.
        bundle.putInt(StringDecrypter.decode(""), s_);
        bundle.putInt(StringDecrypter.decode(""), ss_);
        scene = s_;
        subScene = ss_;
    }

    public DispatchShowFullScreenVideo(int s_, int ss_, Bundle extra) {
        this(s_, ss_);

        // Entries in extra with the same keys as scene and sub-scene replace them in the bundle,
        // but not in the fields.
        if (null != bundle && null != extra)
            bundle.putAll(extra);
    }

    private DispatchShowFullScreenVideo(Bundle b) {
        // On null the instance keeps bundle null and scene, subScene at 0 rather than the -1
        // default used for missing keys.
        if (null == b)
            return;
        bundle = b;
        scene = b.getInt(StringDecrypter.decode(""), -1);
        subScene = b.getInt(StringDecrypter.decode(""), -1);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public DispatchMethod getDispatchMethod() {
        return PARSER.getDispatchMethod();
    }

    public static final Parser PARSER = new Parser() {

        @Override
        public DispatchMethod getDispatchMethod() {
            return DispatchMethod.ZT_SHOW_FULLSCREEN_VIDEO;
        }

        @Override
        public Dispatchable parseDispatch(Bundle data) {
            return new DispatchShowFullScreenVideo(data);
        }

        @Override
        public Callbackable parseCallback(Bundle data) {
            // This dispatch carries no callback, so null is returned.
            return null;
        }

    };
}
