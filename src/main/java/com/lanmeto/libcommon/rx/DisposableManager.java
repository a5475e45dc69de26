/*
 * Process-wide registry that groups RxJava Disposables under string tags, with one
 * CompositeDisposable per tag, so everything started for a tag can be cancelled together.
 * dispose(tag) disposes the group and drops the tag, and disposeAll does that for every tag.
 * remove only drops the entry without disposing it. The map is a plain HashMap with no
 * synchronisation.
 */
package com.lanmeto.libcommon.rx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {

    private Map<String, CompositeDisposable> disposables;

    public static DisposableManager getInstance() {
        return DisposableManager.InstanceHolder.INSTANCE;
    }

    private DisposableManager() {

        if (null == disposables) {
            disposables = new HashMap<>();
        } else {
            disposables.clear();
        }
    }


    public void add(String tag, Disposable disposable) {

        // Returns early only when both are null; a null tag alone is stored as a HashMap key.
        if (null == tag && null == disposable) {
            return;
        }

        // Reuses the tag's existing group so later additions are disposed with earlier ones; e.g.
        // two add("a", d) calls put both into one composite.
        if (disposables.keySet().contains(tag)) {
            CompositeDisposable compositeDisposable = disposables.get(tag);
            if (null != compositeDisposable) {
                compositeDisposable.add(disposable);
            }
        } else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(disposable);
            disposables.put(tag, compositeDisposable);
        }
    }

    public void remove(String tag) {

        if (null == tag) {
            return;
        }

        if (!disposables.isEmpty()) {
            // Dropping the entry does not dispose its composite, so subscriptions still in it keep
            // running.
            disposables.remove(tag);
        }
    }

    public void dispose(String tag) {
        if (null == tag) {
            return;
        }

        if (disposables.keySet().contains(tag)) {
            CompositeDisposable compositeDisposable = disposables.get(tag);
            if (null != compositeDisposable) {
                // A disposed CompositeDisposable disposes anything added to it afterwards, so the
                // entry is removed to let a later add for the same tag start a fresh group.
                compositeDisposable.dispose();
            }
            remove(tag);
        }

    }

    public void disposeAll() {
        // dispose() removes entries, so iterate over a copy of the keys
        for (String tag : new ArrayList<>(disposables.keySet())) {
            dispose(tag);
        }
    }

    private static class InstanceHolder {

        private static final DisposableManager INSTANCE = new DisposableManager();
    }
}
