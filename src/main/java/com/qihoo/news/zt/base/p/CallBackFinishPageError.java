/*
 * Carries a finish-page ad error between a sending side and a receiving side inside a Bundle. The
 * sender builds it from a ZtError, which stores the error code. It then calls setErrorType to pick
 * the page and phase, and getBundle adds that type only once it is set. The receiver rebuilds the
 * object through PARSER from the Bundle. callback() then routes the error to one load-listener or
 * show-listener method, chosen by the listener's interface and errorPageType.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;
import com.qihoo.news.zt.base.i.Wrappable;
import com.qihoo.news.zt.base.l.ZtFinishPageLoadListener;
import com.qihoo.news.zt.base.l.ZtFinishPageShowListener;

import app.core.StringDecoder;

public class CallBackFinishPageError implements Dispatchable, Callbackable {
	/**
	 * Types 1, 3 and 5 are load errors, delivered only to a ZtFinishPageLoadListener; 2, 4 and 6
	 * are show errors, delivered only to a ZtFinishPageShowListener.
	 */
	public static final int FINISH_LOAD_ERROR = 1;
	public static final int FINISH_SHOW_ERROR = 2;
	public static final int MID_FINISH_LOAD_ERROR = 3;
	public static final int MID_FINISH_SHOW_ERROR = 4;
	public static final int FINISH_RESULT_LOAD_ERROR = 5;
	public static final int FINISH_RESULT_SHOW_ERROR = 6;
	public ZtError adError;
	/**
	 * -1 means unset and is not written to the bundle, so the receiver's getInt falls back to 0,
	 * which matches no type and calls nothing.
	 */
	public int errorPageType = -1;
	public Bundle bundle;
	public Wrappable callback;

	/**
	 * adError must not be null, because its code is read right away.
	 */
	public CallBackFinishPageError(ZtError adError) {
		this.adError = adError;
		bundle = new Bundle();
		bundle.putInt(StringDecoder.decode("DRSOR_CNED"), adError.getErrorCode());
	}

	@Override
	public Bundle getBundle() {
		if (errorPageType != -1) {
			bundle.putInt(StringDecoder.decode("GIOISH_UXQE"), errorPageType);
		}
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
		// A listener implementing both interfaces only gets load errors, since this branch is
		// checked first; a type of the wrong kind is dropped, e.g. type 2 with a load listener
		// calls nothing.
		if (callback instanceof ZtFinishPageLoadListener) {
			if (errorPageType == FINISH_LOAD_ERROR) {
				((ZtFinishPageLoadListener) callback).onFPAdLoadError(adError);
			} else if (errorPageType == MID_FINISH_LOAD_ERROR) {
				((ZtFinishPageLoadListener) callback)
						.onMidFPAdLoadError(adError);
			} else if (errorPageType == FINISH_RESULT_LOAD_ERROR) {
				((ZtFinishPageLoadListener) callback)
						.onFResultPAdLoadError(adError);
			}
		} else if (callback instanceof ZtFinishPageShowListener) {
			if (errorPageType == FINISH_SHOW_ERROR) {
				((ZtFinishPageShowListener) callback).onFPAdShowError(adError);
			} else if (errorPageType == MID_FINISH_SHOW_ERROR) {
				((ZtFinishPageShowListener) callback)
						.onMidFPAdShowError(adError);
			} else if (errorPageType == FINISH_RESULT_SHOW_ERROR) {
				((ZtFinishPageShowListener) callback)
						.onFResultPAdShowError(adError);
			}
		}

	}

	public CallBackFinishPageError(Bundle b) {
		this.bundle = b;
		if (null != bundle) {
			// A missing code becomes -1 before ZtError.parse; a null bundle leaves adError null
			// and errorPageType -1.
			int code = bundle.getInt(StringDecoder.decode("DRSOR_CNED"), -1);
			adError = ZtError.parse(code);
			errorPageType = bundle.getInt(StringDecoder.decode("GIOISH_UXQE"));
		}
	}

	/**
	 * Rebuilds instances from a Bundle for both the dispatch and callback paths, and its dispatch
	 * method also answers getDispatchMethod on every instance.
	 */
	public static final Parser PARSER = new Parser() {
		@Override
		public Dispatchable parseDispatch(Bundle bundle) {
			return new CallBackFinishPageError(bundle);
		}

		@Override
		public Callbackable parseCallback(Bundle bundle) {
			return new CallBackFinishPageError(bundle);
		}

		@Override
		public DispatchMethod getDispatchMethod() {
			return DispatchMethod.CB_ON_FG_ERROR;
		}
	};

	public int getErrorType() {
		return errorPageType;
	}

	public void setErrorType(int errorPageType) {
		this.errorPageType = errorPageType;
	}

}
