/*
 * Base for a transition adapter whose abstract methods take transitions as plain Objects, so each
 * subclass picks the concrete transition type. The concrete helpers work on the view tree: they
 * collect visible views or transition groups, map transition names to views, gather named views
 * without duplicates and compute a view's on-screen bounds. swapSharedElementNames lends source
 * names to destination views and restores both sides in a one-shot pre-draw listener, so that
 * restore depends on a draw following the call.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.os.CancellationSignal;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包装类，将 Transition 的一些 API 封装起来
 */
@SuppressLint("UnknownNullness")
public abstract class SharedElementTransition {
    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transition);

    public abstract Object wrapInSet(Object transition);

    public abstract Object mergeTransitions(Object enterTransitionObj, Object exitTransitionObj, Object sharedElementTransitionObj);

    public abstract Object cloneTransition(Object transition);

    public abstract void setSharedElementTargets(Object transitionObj, ArrayList<View> sharedElements, ArrayList<View> transitioningViews);

    public abstract void setEpicenterView(Object transitionObj, View view);

    public abstract void setEpicenterRect(Object transition, Rect epicenter);

    public abstract void addTarget(Object transitionObj, View view);

    public abstract void addTargets(Object transitionObj, View parentView, final ArrayList<View> exceptViews);

    public abstract void setTransitions(Object transitionSetObj, Object enterTransitionObj, ArrayList<View> enterViews, Object exitTransitionObj,
                                        ArrayList<View> exitViews, Object sharedElementTransitionObj, ArrayList<View> sharedElements);

    public abstract Object mergeTransitionsTogether(Object transition1, Object transition2, Object transition3);

    public abstract void removeTarget(Object transitionObj, View view);

    public abstract void setTargets(Object transitionObj, ArrayList<View> views);

    public abstract boolean isSupported(Object transitionObj);

    public abstract void removeTargets(Object transitionObj, View view, final ArrayList<View> exceptViews);

    public abstract void replaceTargets(Object transitionObj, ArrayList<View> oldTargets, ArrayList<View> newTargets);

    /**
     * 递归收集可见的 view，转场组作为一个整体收集
     * @param transitioningViews 收集结果
     * @param view 从该 view 递归收集子 view
     */
    public void addTransitioningViews(ArrayList<View> transitioningViews, View view) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) ends the descent, so its visible
        // children are not collected either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // A transition group is taken as one unit and its children are not visited. A plain
            // ViewGroup is never added itself, only its descendants are.
            if (viewGroup.isTransitionGroup()) {
                // 直接收集转场组
                transitioningViews.add(viewGroup);
            } else {
                // 遍历所有子 view
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    // 递归收集子 view
                    addTransitioningViews(transitioningViews, child);
                }
            }
        } else {
            // 直接收集非 ViewGroup 的 view
            transitioningViews.add(view);
        }
    }

    /**
     * 递归收集可见且带有 transitionName 的 view
     *
     * @param namedViews  Map，key 为 transitionName，value 为对应的 view
     * @param transitionView 从该 view 开始递归收集
     */
    public void mapNamedViews(Map<String, View> namedViews, View transitionView) {
        if (transitionView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Views are visited in pre-order, so when two views share a name the later one, such as a
        // descendant, replaces the earlier entry. Named ViewGroups are both recorded and searched.
        String transitionName = ViewCompat.getTransitionName(transitionView);
        if (transitionName != null) {
            namedViews.put(transitionName, transitionView);
        }

        if (transitionView instanceof ViewGroup) {
            // 递归收集子 view
            ViewGroup group = (ViewGroup) transitionView;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                mapNamedViews(namedViews, child);
            }
        }
    }

    /**
     * 清空 view 的 transitionName，并返回原来的名称
     *
     * @param views 需要清空名称的 view
     */
    public ArrayList<String> clearTransitionNames(ArrayList<View> views) {
        // The returned list lines up index by index with views and holds null for views that had
        // no name, so it can be used to restore them.
        ArrayList<String> names = new ArrayList<>();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            View view = views.get(i);
            names.add(ViewCompat.getTransitionName(view));
            view.setTransitionName(null);
        }
        return names;
    }

    /**
     * 将初始页共享元素的 transitionName 交给最终页对应的 view，并在 container 下一次绘制前恢复双方的名称
     *
     * @param container          在其下一次绘制前恢复名称
     * @param originalSharedPairs  初始页的共享元素
     * @param destSharedPairs   最终页的共享元素
     * @param destSharedNames 最终页共享元素的名称
     * @param destSharedElements 初始页名称到最终页名称的映射
     */
    public void swapSharedElementNames(View container, ArrayList<View> originalSharedPairs, ArrayList<View> destSharedPairs,
                                       ArrayList<String> destSharedNames, Map<String, String> destSharedElements) {
        // count comes from destSharedPairs, so originalSharedPairs and destSharedNames need at
        // least that many entries. Example: a source view named a maps to b, so the destination
        // view whose entry in destSharedNames is b is renamed a, and both sides share a until the
        // restore runs.
        final int count = destSharedPairs.size();
        // 记录初始页共享元素原来的 transitionName
        final ArrayList<String> enteringOldNames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View sharedView = originalSharedPairs.get(i);
            String name = ViewCompat.getTransitionName(sharedView);
            enteringOldNames.add(name);
            if (name != null) {
                // 清空初始页共享元素的名称
                sharedView.setTransitionName(null);

                // 取出该名称映射到的最终页名称
                String mappedName = destSharedElements.get(name);

                // 把名称交给名称为 mappedName 的最终页共享元素
                for (int j = 0; j < count; j++) {
                    // Only the first matching destination view takes the name. If none matches,
                    // the source name is still cleared but is not handed over.
                    if (mappedName.equals(destSharedNames.get(j))) {
                        View val = destSharedPairs.get(j);
                        val.setTransitionName(name);
                        break;
                    }
                }
            }
        }

        // 在 container 下一次绘制前恢复双方的名称
        OneShotPreDrawListener.add(container, new Runnable() {
            @Override
            public void run() {
                // Runs once, before the next draw of container. Destination names come from
                // destSharedNames rather than from the views, and source names come from
                // enteringOldNames, nulls included.
                for (int i = 0; i < count; i++) {
                    View view = destSharedPairs.get(i);
                    String finalStartNames = destSharedNames.get(i);
                    ViewCompat.setTransitionName(view, finalStartNames);

                    // 恢复初始页共享元素原来的名称
                    View finalStartView = originalSharedPairs.get(i);
                    String startName = enteringOldNames.get(i);
                    finalStartView.setTransitionName(startName);
                }
            }
        });
    }

    /**
     * 计算 view 在屏幕上的 bounds
     * @param view 指定 view
     * @param outBounds view 显示 bounds
     */
    public void computeViewBounds(View view, Rect outBounds) {
        // A view that has not been laid out leaves outBounds unchanged.
        if (!ViewCompat.isLaidOut(view)) {
            return;
        }

        RectF bounds = new RectF();
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix m = view.getMatrix();
        // The view's own matrix is applied in its local coordinates before its left and top offset
        // is added.
        m.mapRect(bounds);

        // 加上 view 相对父 view 的 left 和 top
        bounds.offset(view.getLeft(), view.getTop());

        // 逐层向上累加父 view 的滚动、变换和偏移
        ViewParent parent = view.getParent();
        // Walks up until the parent is no longer a View. Example with identity matrices: a 100 x
        // 50 view at (10, 20) inside a parent at (0, 0) scrolled down 30, with the root at (0, 60)
        // on screen, gives (10, 50, 110, 100).
        while (parent instanceof View) {
            View parentView = (View) parent;
            bounds.offset(-parentView.getScrollX(), -parentView.getScrollY());
            m = parentView.getMatrix();
            m.mapRect(bounds);
            // 获取 ViewGroup 相对于上一层 ViewGroup 偏移
            bounds.offset(parentView.getLeft(), parentView.getTop());
            parent = parentView.getParent();
        }

        // 加上根 view 在屏幕上的位置
        int[] screenLocation = new int[2];
        view.getRootView().getLocationOnScreen(screenLocation);
        bounds.offset(screenLocation[0], screenLocation[1]);
        // Each edge is rounded to whole pixels on its own.
        outBounds.set(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public void runWhenReady(Fragment inFragment, Object obj, CancellationSignal data, final Runnable runnable) {
        // The default runs the runnable at once on the calling thread and ignores the fragment,
        // object and cancellation signal.
        runnable.run();
    }

    public static void addViewsWithNames(List<View> views, View view) {
        int size = views.size();
        // Only entries that existed before this call are checked, so a view already present is not
        // walked again.
        if (containsViewUpTo(views, view, size)) {
            // This view is already there. Skip it!
            return;
        }

        if (ViewCompat.getTransitionName(view) != null) {
            views.add(view);
        }
        // The list grows while this loop runs, which gives a breadth-first walk over the newly
        // added views. Only named children are added, so the walk never passes through an unnamed
        // view, and named views below one are not reached.
        for (int i = size; i < views.size(); i++) {
            view = views.get(i);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                for (int j = 0; j < count; j++) {
                    View child = group.getChildAt(j);
                    if (!containsViewUpTo(views, child, size) && ViewCompat.getTransitionName(child) != null) {
                        views.add(child);
                    }
                }
            }
        }
    }

    /*
       Returns whether there is a View in views with an index less than maxIndex that is equal to view.
    */
    public static boolean containsViewUpTo(List<View> views, View view, int maxIndex) {
        // Compares by reference with ==, not equals(), and maxIndex must not exceed the list size.
        for (int i = 0; i < maxIndex; i++) {
            if (views.get(i) == view) {
                return true;
            }
        }
        return false;
    }
}
