/*
 * Carries a list of finish-page ad models in a Bundle, with each model stored as its JSON string.
 * setLoadType picks which of three load events this is, and getBundle writes it only when set. The
 * receiver rebuilds the object through PARSER: each JSON string becomes a ZtAdData. callback()
 * then calls one ZtFinishPageLoadListener method chosen by loadType.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;
import com.qihoo.news.zt.base.i.Wrappable;
import com.qihoo.news.zt.base.l.ZtFinishPageLoadListener;
import com.qihoo.news.zt.base.m.ZtAdData;
import com.qihoo.news.zt.base.m.ZtAdDataModel;

import app.core.StringDecoder;

import java.util.ArrayList;

public class CallBackFinishPageLoad implements Dispatchable, Callbackable {

	public static final int FINISH_LOAD = 1;
	public static final int MID_FINISH_LOAD = 2;
	public static final int FINISH_RESULT_LOAD = 3;

	public ArrayList<ZtAdDataModel> adModel;
	public Bundle bundle;
	public Wrappable callback;
	public int loadType = -1;
	/**
	 * Key shared by getBundle and the Bundle constructor; it is the same key the error and show
	 * classes use for their type.
	 */
	public static final String FINISH_TYPE = StringDecoder.decode("GIOISH_UXQE");

	public CallBackFinishPageLoad(ArrayList<ZtAdDataModel> adModel) {
		bundle = new Bundle();
		// A null or empty list stores nothing, so the receiver ends up with adModel null and
		// passes null to the listener.
		if (null != adModel && adModel.size() > 0) {
			this.adModel = adModel;
			ArrayList<String> dSto = new ArrayList<String>();
			for (ZtAdDataModel m : adModel) {
				dSto.add(m.toJsonString());

				// The put repeats inside the loop with the same list object, and the last put
				// follows the last add, so three models give a three-string entry.
				bundle.putStringArrayList(StringDecoder.decode("`dEatas"),
						dSto);
			}
		}
	}

	@Override
	public Bundle getBundle() {
		if (loadType != -1) {
			bundle.putInt(FINISH_TYPE, loadType);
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
		// Other listener types and loadType values outside 1 to 3 are ignored; a bundle without
		// the type key yields 0, which also calls nothing.
		if (callback instanceof ZtFinishPageLoadListener) {
			if (loadType == FINISH_LOAD) {
				((ZtFinishPageLoadListener) callback).onFPAdLoad(adModel);
			} else if (loadType == MID_FINISH_LOAD) {
				((ZtFinishPageLoadListener) callback).onMidFPAdLoad(adModel);
			} else if (loadType == FINISH_RESULT_LOAD) {
				((ZtFinishPageLoadListener) callback).onFResultPAdLoad(adModel);
			}
		}

	}

	public CallBackFinishPageLoad(Bundle b) {
		this.bundle = b;
		if (null != bundle) {
			ArrayList<String> rst = bundle.getStringArrayList(StringDecoder
					.decode("`dEatas"));
			if (null != rst) {
				ArrayList<ZtAdDataModel> adT = new ArrayList<ZtAdDataModel>();
				for (String str : rst) {
					// Every string is parsed back into a ZtAdData, so receivers get that class
					// whatever ZtAdDataModel implementation the sender used.
					ZtAdDataModel s = new ZtAdData(str);
					adT.add(s);
				}

				adModel = adT;
			}

			// Read even when no list was stored, so a type can arrive with a null adModel.
			loadType = bundle.getInt(FINISH_TYPE);
		}
	}

	/**
	 * Rebuilds instances from a Bundle for both paths and supplies the dispatch method for every
	 * instance.
	 */
	public static final Parser PARSER = new Parser() {
		@Override
		public Dispatchable parseDispatch(Bundle bundle) {
			return new CallBackFinishPageLoad(bundle);
		}

		@Override
		public Callbackable parseCallback(Bundle bundle) {
			return new CallBackFinishPageLoad(bundle);
		}

		@Override
		public DispatchMethod getDispatchMethod() {
			return DispatchMethod.CB_ON_FG_LOAD;
		}
	};

	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

}
