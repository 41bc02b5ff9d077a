/*
 * Abstract base for a host container tied to one FragmentActivity. It keeps that activity both as
 * activity and as context, along with a Handler and its own HostFragmentManager instance.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class ActivityHost<E> extends HostContainer {
	public final Activity activity;
	public final Context context;
	public final FragmentManager fragmentManager = new HostFragmentManager();
	public final Handler handler;

	public ActivityHost(FragmentActivity activity) {
		// A Handler built without a Looper binds to the looper of the thread that runs this
		// constructor, so that thread must have one.
		Handler handler = new Handler();
		this.activity = activity;
		AppCompatDelegateImpl.e.a((Object) activity, (Object) "context == null");
		this.context = activity;
		AppCompatDelegateImpl.e.a(handler, "handler == null");
		this.handler = handler;
	}
}
