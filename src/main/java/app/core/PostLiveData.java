package app.core;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData that a worker thread sets: post hands the value to the observers on the UI thread.
 */
public class PostLiveData<T> extends MutableLiveData<T> {
    public void post(T value) {
        postValue(value);
    }
}
