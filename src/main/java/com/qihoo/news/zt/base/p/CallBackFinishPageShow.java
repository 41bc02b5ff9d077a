/*
 * Carries a list of finish-page ad models in a Bundle as JSON strings, for one of three show
 * events picked by setShowType. getBundle writes the show type only once it is set. The receiver
 * rebuilds the object through PARSER, parsing each string into a ZtAdData. callback() then calls
 * the ZtFinishPageShowListener method that matches showType.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;
import com.qihoo.news.zt.base.i.Wrappable;
import com.qihoo.news.zt.base.l.ZtFinishPageShowListener;
import com.qihoo.news.zt.base.m.ZtAdData;
import com.qihoo.news.zt.base.m.ZtAdDataModel;

import app.core.StringDecoder;

import java.util.ArrayList;

public class CallBackFinishPageShow implements Dispatchable, Callbackable {
	public static final int FINISH_SHOW = 1;
	public static final int MID_FINISH_SHOW = 2;
	public static final int FINISH_RESULT_SHOW = 3;
	public ArrayList<ZtAdDataModel> adModel;
	public Bundle bundle;
	public Wrappable callback;
	/**
	 * -1 means unset and is not written, so a receiver reading a bundle without the type key gets
	 * 0 and callback() calls nothing.
	 */
	public int showType = -1;

	public CallBackFinishPageShow(ArrayList<ZtAdDataModel> adModel) {
		bundle = new Bundle();
		// A null or empty list stores nothing, so the receiver's adModel stays null and the
		// listener receives null.
		if (null != adModel && adModel.size() > 0) {
			this.adModel = adModel;
			ArrayList<String> dSto = new ArrayList<String>();
			for (ZtAdDataModel m : adModel) {
				dSto.add(m.toJsonString());

				// The same list object is put again on each pass, and the last put follows the
				// last add, so the bundle ends up holding every model's JSON.
				bundle.putStringArrayList(StringDecoder.decode("`dEatas"),
						dSto);
			}
		}
	}

	@Override
	public Bundle getBundle() {
		if (showType != -1) {
			bundle.putInt(StringDecoder.decode("GIOISH_UXQE"), showType);
		}
		return bundle;
	}

	public void setShowType(int type) {
		showType = type;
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
		// Only a ZtFinishPageShowListener is served; showType values outside 1 to 3 are ignored.
		if (callback instanceof ZtFinishPageShowListener) {
			if (showType == FINISH_SHOW) {
				((ZtFinishPageShowListener) callback).onFPAdShow(adModel);
			} else if (showType == MID_FINISH_SHOW) {
				((ZtFinishPageShowListener) callback).onMidFPAdShow(adModel);
			} else if (showType == FINISH_RESULT_SHOW) {
				((ZtFinishPageShowListener) callback).onFResultPAdShow(adModel);
			}
		}
	}

	public CallBackFinishPageShow(Bundle b) {
		this.bundle = b;
		if (null != bundle) {
			ArrayList<String> rst = bundle.getStringArrayList(StringDecoder
					.decode("`dEatas"));
			if (null != rst) {
				ArrayList<ZtAdDataModel> adT = new ArrayList<ZtAdDataModel>();
				for (String str : rst) {
					// Receivers always get ZtAdData objects, whatever model class the sender used.
					ZtAdDataModel s = new ZtAdData(str);
					adT.add(s);
				}

				adModel = adT;
			}

			showType = bundle.getInt(StringDecoder.decode("GIOISH_UXQE"));
		}
	}

	/**
	 * Rebuilds instances from a Bundle for both paths and supplies the dispatch method used by
	 * every instance.
	 */
	public static final Parser PARSER = new Parser() {
		@Override
		public Dispatchable parseDispatch(Bundle bundle) {
			return new CallBackFinishPageShow(bundle);
		}

		@Override
		public Callbackable parseCallback(Bundle bundle) {
			return new CallBackFinishPageShow(bundle);
		}

		@Override
		public DispatchMethod getDispatchMethod() {
			return DispatchMethod.CB_ON_FG_SHOW;
		}
	};

}
