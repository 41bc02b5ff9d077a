/*
 * Runs a broadcast-based request/response channel between processes of the same app package.
 * sendRequest stores result listeners by request id and then broadcasts an IPC_REQUEST. The
 * request receiver queues each incoming request on a private HandlerThread, where every registered
 * handler is asked for a response and each non-null answer is broadcast as IPC_RESPONSE. The
 * response receiver queues replies on the same thread, which calls and then clears the listeners
 * stored under the reply's id. Both actions are prefixed with the package name and the intents are
 * limited to that package.
 */
package com.qihoo.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.msdocker.IPCUtils;

import app.core.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inter-Process information communication
 */
public class IpcDispatcher {
	public final RequestReceiver requestReceiver = new RequestReceiver();
	public final ResponseReceiver responseReceiver = new ResponseReceiver();
	/**
	 * Listeners are keyed by request id. A list grows with each sendRequest for that id and is
	 * emptied, not removed, when a response for the id is handled, so each registration is called
	 * once, for the first response that arrives.
	 */
	public final Map<Integer, List<IPCUtils.RequestResultListener>> resultListeners = new HashMap<>();
	public final List<IPCUtils.RequestHandlerListener> requestListeners = new ArrayList<>();

	/**
	 * Taken from the application context. When it is null, no thread or receivers are set up and
	 * sendRequest returns -1.
	 */
	public final Context context;
	public HandlerThread handlerThread;
	public Handler handler;

	/**
	 * Registering in the constructor means the dispatcher receives requests and responses as soon
	 * as it is built.
	 */
	public IpcDispatcher() {
		this.context = PluginApplication.getAppContext();
		registerReceivers();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		unregisterReceivers();
	}

	//send request
	public int sendRequest(int request, Bundle requestPara, IPCUtils.RequestResultListener listener) {
		if (context == null) {
			return -1;
		}
		// The listener is stored and the broadcast sent while holding the same lock the handler
		// thread takes for responses, so a fast reply cannot be handled before its listener is in
		// the map.
		synchronized (resultListeners) {
			if (listener != null) {
				List<IPCUtils.RequestResultListener> listenerList = resultListeners.get(request);
				if (listenerList != null) {
					listenerList.add(listener);
				} else {
					listenerList = new ArrayList<>();
					resultListeners.put(request, listenerList);
					listenerList.add(listener);
				}
			}
			Intent intent = new Intent(context.getPackageName() + ".intent.action.IPC_REQUEST");
			intent.setPackage(context.getPackageName());
			intent.putExtra("request_id", request);
			intent.putExtra("request_para", requestPara);
			context.sendBroadcast(intent);
		}
		// Returns 0 once the broadcast is sent, with or without a listener; the result itself
		// arrives later through the listener.
		return 0;
	}

	//request response
	public void addRequestHandler(IPCUtils.RequestHandlerListener requestHandlerListener) {
		synchronized (requestListeners) {
			if (requestHandlerListener != null) {
				requestListeners.add(requestHandlerListener);
			}
		}
	}

	public void removeRequestHandler(IPCUtils.RequestHandlerListener requestHandlerListener) {
		synchronized (requestListeners) {
			requestListeners.remove(requestHandlerListener);
		}
	}

	/**
	 * Walks each list backwards so that removing by index does not skip the next element. It
	 * compares by identity, so every registration of this exact listener is dropped.
	 */
	public void removeResultListener(IPCUtils.RequestResultListener resultListener) {
		synchronized (resultListeners) {
			for (List<IPCUtils.RequestResultListener> list : resultListeners.values()) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i) == resultListener) {
						list.remove(i);
					}
				}
			}
		}
	}

	private void registerReceivers() {
		if (context == null) {
			return;
		}
		// All IPC messages are handled on this one background thread, so handlers and result
		// listeners run off the main thread, in the order the broadcasts were received.
		handlerThread = new HandlerThread("MyIPCThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleIpcMessage(msg);
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(context.getPackageName() + ".intent.action.IPC_RESPONSE");
		registerReceiver(responseReceiver, intentFilter);

		intentFilter = new IntentFilter();
		intentFilter.addAction(context.getPackageName() + ".intent.action.IPC_REQUEST");
		registerReceiver(requestReceiver, intentFilter);
	}

	// the app's own broadcasts (sent with its package): the receiver is not exported
	private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		ReceiverRegistrar.registerNotExported(context, receiver, filter);
	}

	private void unregisterReceivers() {
		if (context == null) {
			return;
		}
		if (handlerThread != null) {
			// Quitting the looper stops any queued requests or responses from being handled before
			// the receivers are unregistered.
			handlerThread.getLooper().quit();
		}

		context.unregisterReceiver(responseReceiver);
		context.unregisterReceiver(requestReceiver);
	}

	private void handleIpcMessage(Message msg) {
		switch (msg.what) {
			// result of a request sent from this process
			case 2: {
				// arg1 carries the request id and arg2 the result code from the response
				// broadcast; each is -1 when its extra was missing.
				int requestId = msg.arg1;
				int requestRet = msg.arg2;
				Bundle data = (Bundle) msg.obj;
				synchronized (resultListeners) {
					List<IPCUtils.RequestResultListener> listenerList = resultListeners.get(requestId);
					if (listenerList != null) {
						for (IPCUtils.RequestResultListener listener : listenerList) {
							listener.onResult(requestId, requestRet, data);
						}
						// Clearing keeps the id's entry, so a later response for the same id finds
						// no listeners until sendRequest registers new ones.
						listenerList.clear();
					}
				}
				break;
			}
			// incoming request to be answered by the registered handlers
			case 1: {
				int requestId = msg.arg1;
				Bundle data = (Bundle) msg.obj;
				synchronized (requestListeners) {
					// Every handler sees the request, and each non-null bundle is broadcast as its
					// own response with result code 0. A handler that returns null sends nothing.
					for (IPCUtils.RequestHandlerListener listener : requestListeners) {
						Bundle response = listener.onRequest(requestId, data);
						if (response != null) {
							Intent intent = new Intent(context.getPackageName() + ".intent.action.IPC_RESPONSE");
							intent.setPackage(context.getPackageName());
							intent.putExtra("request_id", requestId);
							intent.putExtra("request_ret", 0);
							intent.putExtra("request_data", response);
							context.sendBroadcast(intent);
						}
					}
				}
				break;
			}
		}
	}

	public class ResponseReceiver extends BroadcastReceiver {
		private ResponseReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Missing extras default to -1, so a response without an id is delivered as
				// request id -1.
				int requestId = intent.getIntExtra("request_id", -1);
				int requestRet = intent.getIntExtra("request_ret", -1);
				Bundle bundle = intent.getBundleExtra("request_data");
				if (handler != null) {
					Message msg = handler.obtainMessage(2, requestId, requestRet, bundle);
					handler.sendMessage(msg);
				}
			}
		}
	}

	public class RequestReceiver extends BroadcastReceiver {
		private RequestReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int requestId = intent.getIntExtra("request_id", -1);
				Bundle bundle = intent.getBundleExtra("request_para");
				if (handler != null) {
					// The request id is placed in both arg1 and arg2; only arg1 is read when the
					// message is handled.
					Message msg = handler.obtainMessage(1, requestId, requestId, bundle);
					handler.sendMessage(msg);
				}
			}
		}
	}
}
