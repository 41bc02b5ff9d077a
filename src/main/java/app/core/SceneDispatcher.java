/*
 * Routes scene-loading requests to NewsFeedManager. Each scene is keyed by SceneIdUtils.buildKey
 * over scene, subscene, style and tab, with the tab defaulting to "youlike", and its string list
 * is looked up in the shared sceneKeys map. prefetchScene posts a request to a dedicated handler
 * thread, which calls the remote news service and then polls pendingRequests every 200 ms. Polling
 * notifies each request's listener once its key appears in sceneKeys or its timeout passes, and
 * removes the request.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SceneDispatcher {

    /**
     * Created lazily under the class lock in getInstance. The public constructor still lets
     * callers create extra instances, and each one starts its own thread.
     */
    public static SceneDispatcher instance;

    /**
     * Shared across threads: the handler thread reads it while callers read it and remove from it.
     */
    public static ConcurrentHashMap<String, ArrayList<String>> sceneKeys =
            new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * Requests waiting for their scene key. processPending removes each entry once it is resolved
     * or timed out.
     */
    public static ConcurrentHashMap<String, PendingRequest> pendingRequests =
            new ConcurrentHashMap<String, PendingRequest>();

    /**
     * Bound to the looper of the thread started in the constructor, so both message kinds run off
     * the caller's thread.
     */
    public DispatchHandler handler;

    public SceneDispatcher() {
        HandlerThread thread = new HandlerThread("handler-thread");
        thread.start();
        handler = new DispatchHandler(this, thread);
    }

    public static synchronized SceneDispatcher getInstance() {
        if (instance == null) instance = new SceneDispatcher();
        return instance;
    }

    /**
     * When no list is registered for the key, null is passed through to the manager.
     */
    public void loadScene(Context ctx, Bundle params, int styleId, String tab, int timeout) {
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        NewsFeedManager.getInstance().loadScene(ctx, params,
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_scene"),
                        params.getInt("extra_key_subscene"),
                        styleId, tab)), timeout);
    }

    /**
     * Makes two lookups with the same style and tab: the main scene from extra_key_scene/subscene
     * and the mid scene from extra_key_mid_scene/subscene. Missing Bundle ints read as 0.
     */
    public void loadSceneWithMid(Context ctx, Bundle params, int styleId, String tab, int timeout) {
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        NewsFeedManager.getInstance().loadSceneWithMid(ctx, params,
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_scene"),
                        params.getInt("extra_key_subscene"),
                        styleId, tab)),
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_mid_scene"),
                        params.getInt("extra_key_mid_subscene"),
                        styleId, tab)), timeout);
    }

    public void preloadSceneWithMid(Context ctx, Bundle params, int styleId, String tab, int timeout) {
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        NewsFeedManager.getInstance().preloadSceneWithMid(ctx, params,
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_scene"),
                        params.getInt("extra_key_subscene"),
                        styleId, tab)),
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_mid_scene"),
                        params.getInt("extra_key_mid_subscene"),
                        styleId, tab)), timeout);
    }

    /**
     * Passes a fixed "news" channel and a target activity class name along with the looked-up
     * keys.
     */
    public void loadNewsScene(Context ctx, Bundle params, int styleId, String tab, int timeout) {
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        NewsFeedManager.getInstance().loadNewsScene(
                ctx,
                "news",
                "com.qihoo360.news.page.CleanFinishBusinessActivity",
                params,
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_scene"),
                        params.getInt("extra_key_subscene"),
                        styleId, tab)), timeout);
    }

    /**
     * Makes exactly the same call as loadScene.
     */
    public void loadCachedScene(Context ctx, Bundle params, int styleId, String tab, int timeout) {
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        NewsFeedManager.getInstance().loadScene(ctx, params,
                sceneKeys.get(SceneIdUtils.buildKey(
                        params.getInt("extra_key_scene"),
                        params.getInt("extra_key_subscene"),
                        styleId, tab)), timeout);
    }

    /**
     * The tab is fixed to "youlike", so the empty check never changes it. The mid scene mirrors
     * the scene, the type is 0, and there is no listener and a zero timeout.
     */
    public void prefetchScene(int scene, int subscene) {
        String tab = "youlike";
        if (TextUtils.isEmpty(tab)) {
            tab = "youlike";
        }
        PendingRequest request = new PendingRequest();
        request.scene = scene;
        request.subScene = subscene;
        request.type = 0;
        request.source = tab;
        request.midScene = scene;
        request.midSubScene = subscene;
        request.extra = null;
        request.preload = true;
        request.timeoutMs = 0;
        request.listener = null;
        request.timestamp = System.currentTimeMillis();

        // Both messages go to the same looper, so the remote load (what 1) runs before the first
        // poll (what 2), which starts 200 ms later.
        android.os.Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = request;
        handler.sendMessage(message);
        handler.sendEmptyMessageDelayed(2, 200);
    }

    /**
     * The ConcurrentHashMap iterator tolerates concurrent changes and supports iterator.remove, so
     * entries can be dropped while walking.
     */
    public final void processPending() {
        Iterator<Map.Entry<String, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                Map.Entry<String, PendingRequest> entry = iterator.next();
                String key = null;
                if (entry == null || TextUtils.isEmpty(key = entry.getKey())) continue;

                PendingRequest request = pendingRequests.get(key);
                if (request != null && request.listener != null) {
                    // The request's type fills the style slot of the key, and an empty source
                    // falls back to "youlike", matching how the load methods build keys.
                    boolean ready = sceneKeys.get(SceneIdUtils.buildKey(
                            request.scene, request.subScene, request.type,
                            TextUtils.isEmpty(request.source) ? "youlike" : request.source)) != null;

                    if (ready) {
                        iterator.remove();
                        request.listener.onPositionChanged(request.scene, request.subScene);
                    } else {
                        // Math.abs keeps a clock moved backwards from producing a negative age.
                        // Example: timestamp 1000, now 1250 and timeoutMs 200 give 250 > 200, so
                        // the request times out. With timeoutMs 0 any positive age times out on
                        // the first poll.
                        long elapsed = Math.abs(System.currentTimeMillis() - request.timestamp);
                        if (elapsed > request.timeoutMs) {
                            iterator.remove();
                            request.listener.onRangeChanged(request.scene, request.subScene);
                        }
                    }
                }
            }
        } catch (Throwable expected) {
            // Failures while polling are ignored
        }

        // Polling continues every 200 ms while any entry remains, including entries skipped for
        // having no listener.
        if (!pendingRequests.isEmpty()) {
            handler.sendEmptyMessageDelayed(2, 200);
        }
    }

    /**
     * Only the key built with style 0 and the "youlike" tab is removed, so scenes registered under
     * other styles or tabs stay in the map.
     */
    public void removeScene(int scene, int subscene) {
        String key = SceneIdUtils.buildKey(scene, subscene, 0, "youlike");
        if (sceneKeys.containsKey(key)) {
            sceneKeys.remove(key);
        }
    }

    public static class PendingRequest {
        public int scene;
        public int subScene;
        public int type;
        public String source;
        public int midScene;
        public int midSubScene;
        public String extra;
        public boolean preload;
        public long timeoutMs;
        public ValueListener listener;
        public long timestamp;
    }

    /**
     * Holds the dispatcher weakly so queued messages do not keep it alive. Once it is collected,
     * incoming messages are ignored.
     */
    public static class DispatchHandler extends Handler {
        public WeakReference<SceneDispatcher> owner;

        public DispatchHandler(SceneDispatcher dispatcher, HandlerThread thread) {
            super(thread.getLooper());
            this.owner = new WeakReference<SceneDispatcher>(dispatcher);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            SceneDispatcher dispatcher = owner.get();
            if (dispatcher == null) return;

            switch (msg.what) {
                // Unpacks the request and calls load on the service proxy with a callback tied to
                // the request. When the manager has no service yet, the request is dropped.
                case 1:
                    if (msg.obj == null) break;
                    PendingRequest request = (PendingRequest) msg.obj;
                    NewsFeedManager manager = NewsFeedManager.getInstance();
                    int scene = request.scene;
                    int subScene = request.subScene;
                    int type = request.type;
                    String source = request.source;
                    int midScene = request.midScene;
                    int midSubScene = request.midSubScene;
                    String extra = request.extra;
                    boolean preload = request.preload;

                    RemoteResultCallback callback = new RemoteResultCallback(request);

                    INewsService service = manager.newsService;
                    if (service != null) {
                        INewsService.Stub.Proxy proxy = (INewsService.Stub.Proxy) service;
                        try {
                            proxy.load(scene, subScene, type, source, midScene, midSubScene, extra, preload, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    dispatcher.processPending();
                    break;
            }
        }
    }

    /**
     * Carries the originating request so a remote result can be linked back to it.
     */
    public static class RemoteResultCallback extends IRemoteCallback.RemoteCallback {
        public PendingRequest request;

        public RemoteResultCallback(PendingRequest request) {
            this.request = request;
        }
    }

}
