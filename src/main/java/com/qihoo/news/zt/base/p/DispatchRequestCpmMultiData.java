/*
 * Carries a request for several CPM ad data items across a dispatcher as an Android Bundle. The
 * public constructors write scene and sub-scene into a new Bundle, optionally merged with extra
 * entries. On the receiving side, PARSER.parseDispatch rebuilds an instance from the received
 * Bundle through the private constructor. getDispatchMethod delegates to PARSER, so an instance
 * and its parser report the same method constant.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;

import app.core.StringDecrypter;

/**
 * 请求多条CPM广告数据的事件调度类。
 */
public class DispatchRequestCpmMultiData implements Dispatchable {

    /** 广告请求来源 */
    public int scene;
    /** 广告请求来源二级 */
    public int subScene;

    /** 补充数据 */
    public Bundle bundle = null;

    /** 建立请求多条CPM广告数据调度 */
    public DispatchRequestCpmMultiData(int s_, int ss_) {
        bundle = new Bundle();
        // Scene and sub-scene are kept both as fields and under fixed keys in the bundle, because
        // only the bundle reaches the receiver; the private constructor reads the same keys back.
        bundle.putInt(StringDecrypter.decode(""), s_);
        bundle.putInt(StringDecrypter.decode(""), ss_);
        scene = s_;
        subScene = ss_;
    }

    /** 建立请求多条CPM广告数据调度，并且传递补充数据 */
    public DispatchRequestCpmMultiData(int s_, int ss_, Bundle extra) {
        this(s_, ss_);
        // Extras are merged after the two ints are written, so an extra entry under the same key
        // overwrites them in the bundle while the fields keep the constructor arguments.
        if (null != extra)
            bundle.putAll(extra);
    }

    /** 从调度器接收端恢复调度数据 */
    private DispatchRequestCpmMultiData(Bundle b) {
        if (null != b) {
            bundle = b;
            // A missing key yields -1; a null bundle skips this block, leaving bundle null and
            // both fields 0.
            scene = b.getInt(StringDecrypter.decode(""), -1);
            subScene = b.getInt(StringDecrypter.decode(""), -1);
        }
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public DispatchMethod getDispatchMethod() {
        return PARSER.getDispatchMethod();
    }

    /** 调度数据解析器 */
    public static final Parser PARSER = new Parser() {

        @Override
        public DispatchMethod getDispatchMethod() {
            return DispatchMethod.ZT_REQUEST_CPM_MULTIDATA;
        }

        @Override
        public Dispatchable parseDispatch(Bundle data) {
            DispatchRequestCpmMultiData r_ = new DispatchRequestCpmMultiData(data);
            return r_;
        }

        @Override
        public Callbackable parseCallback(Bundle data) {
            // No callback is rebuilt for this dispatch, so callers get null.
            return null;
        }
    };
}
