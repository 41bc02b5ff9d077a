package app.core;

import androidx.lifecycle.Observer;

/**
 * Hears the value that a PostLiveData hands to the UI thread.
 */
public interface ResultObserver<T> extends Observer<T> {
    void invoke(T value);

    @Override
    default void onChanged(T value) {
        invoke(value);
    }
}
