/*
 * Acts as an app-wide event bus. post pushes any object into a serialized PublishProcessor, and
 * each keyed subscription receives only posted objects of its requested type, through a
 * SafeConsumer. Subscribers see only events posted after they subscribe. cancelAll disposes every
 * keyed subscription and completes the processor; the next subscribe call then builds a fresh
 * processor.
 */
package net.dornevio.payment_lib_android.subscription;

import android.util.Log;

import io.reactivex.processors.PublishProcessor;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionManager {

    private static volatile SubscriptionManager instance;
    private io.reactivex.processors.FlowableProcessor<Object> processor;
    /**
     * Keyed by the subscribe key. Reusing a key disposes the earlier subscription first.
     */
    private Map<Object, io.reactivex.disposables.Disposable> subscriptions = new HashMap<>();

    //最初调用，来初始化processor
    private SubscriptionManager() {
        initProcessor();
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager();
                }
            }
        }
        return instance;
    }

    private void initProcessor() {
        // toSerialized lets post be called from several threads at once without breaking the
        // ordering rules of onNext.
        processor = PublishProcessor.create().toSerialized();
    }

    public void cancelAll() {
        unsubscribeAll();
        processor.onComplete();
    }

    public void post(Object o) {
        // An object posted while the processor is completed, between cancelAll and the next
        // subscribe, is dropped.
        processor.onNext(o);
    }

    public <T> void subscribe(String key, Class<T> type,
                              SafeConsumer<T> consumer) {
        // If hasComplete reports true, a new processor replaces the old one, and earlier subscriptions stay
        // on the old one.
        if (processor.hasComplete()) {
            initProcessor();
        }

        // Disposes any earlier subscription under this key first, so a key never holds two stored
        // consumers.
        unsubscribe(key);
        // ofType filters by instance check, so subtypes of type are delivered as well.
        io.reactivex.disposables.Disposable subscription = processor.ofType(type).subscribe(consumer);
        Log.e("msg", "--->" +subscription );

        this.subscriptions.put(key, subscription);
    }

    public void unsubscribe(String key) {
        io.reactivex.disposables.Disposable subscription = this.subscriptions.get(key);

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (subscription != null) {
            this.subscriptions.remove(key);
        }

    }

    public void unsubscribeAll() {
        for (io.reactivex.disposables.Disposable s : this.subscriptions.values()) {
            if (s != null && !s.isDisposed()) {
                s.dispose();
            }
        }
        this.subscriptions.clear();
    }
}
