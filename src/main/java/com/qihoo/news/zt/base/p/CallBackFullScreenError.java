/*
 * Carries a full-screen ad error code in a Bundle, and on the receiving side hands the rebuilt
 * ZtError to a ZtFullScreenLoadListener. There is no subtype, and callback() casts without
 * checking. setWrappableCallback must therefore receive a ZtFullScreenLoadListener before
 * callback() runs. A null callback fails at the method call.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;
import com.qihoo.news.zt.base.i.Wrappable;
import com.qihoo.news.zt.base.l.ZtFullScreenLoadListener;

import app.core.StringDecoder;

public class CallBackFullScreenError implements Dispatchable, Callbackable {
	public ZtError adError;
	public Bundle bundle;
	public Wrappable callback;

	/**
	 * adError must not be null, since its code is read at once.
	 */
	public CallBackFullScreenError(ZtError adError) {
		this.adError = adError;
		bundle = new Bundle();
		bundle.putInt(StringDecoder.decode("DRSOR_CNED"), adError.getErrorCode());
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public DispatchMethod getDispatchMethod() {
		return PARSER.getDispatchMethod();
	}

	@Override
	public void setWrappableCallback(Wrappable wb) {
		this.callback = wb;
	}

	@Override
	public void callback() {
		((ZtFullScreenLoadListener) callback).onFullScreenError(adError);

	}

	/**
	 * The bundle must not be null; a missing code becomes -1 before ZtError.parse.
	 */
	public CallBackFullScreenError(Bundle b) {
		this.bundle = b;
		int code = bundle.getInt(StringDecoder.decode("DRSOR_CNED"), -1);
		adError = ZtError.parse(code);
	}

	/**
	 * Rebuilds instances from a Bundle for both paths and supplies the dispatch method for every
	 * instance.
	 */
	public static final Parser PARSER = new Parser() {
		@Override
		public Dispatchable parseDispatch(Bundle bundle) {
			return new CallBackFullScreenError(bundle);
		}

		@Override
		public Callbackable parseCallback(Bundle bundle) {
			return new CallBackFullScreenError(bundle);
		}

		@Override
		public DispatchMethod getDispatchMethod() {
			return DispatchMethod.CB_ON_FULLSCREEN_ERROR;
		}
	};

}
