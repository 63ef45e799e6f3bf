/*
 * Subscribes RxJava Observables and forwards their events to a ResponseCallback on the Android
 * main thread, after converting any error with ExceptionHandle.handleException. The variants
 * differ in what they add: a cache layer fed by the given observable, binding to a
 * LifecycleProvider, a ResultCallback that sees each item before main-thread delivery, or
 * cancellation of the previous cached request. The singleton's shared state is pendingRequest,
 * written by requestCancellingPrevious, and pageSize, read by buildPageParams.
 */
package net.dornevio.payment_lib_android.api;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import net.dornevio.payment_lib_android.logging.Logger2;
import zq.com.netlibrary.ExceptionHandle;
import zq.com.netlibrary.ResponseCallback;
import zq.com.netlibrary.ResultCallback;
import zq.com.netlibrary.cache.CacheManager;
import zq.com.netlibrary.cache.NetworkSource;

public class RxApiClient {
    /**
     * Put into every map from buildPageParams. It is public and lives on the singleton, so a
     * change affects all later page requests.
     */
    public int pageSize = 10;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RxApiClient instance;

    /**
     * The lock is taken only while no instance exists. The second null check stops two threads
     * that both saw null from creating two instances.
     */
    public static RxApiClient getInstance() {
        if (instance == null) {
            synchronized (RxApiClient.class) {
                if (instance == null) {
                    instance = new RxApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Disposable of the most recent requestCancellingPrevious subscription. It is never cleared,
     * so it can refer to a request that has already finished.
     */
    private io.reactivex.disposables.Disposable pendingRequest = null;

    public <T> void requestWithLifecycle(Context context, String cacheKey, Class<T> clazz, Observable<T> observable,
                                         com.trello.rxlifecycle3.LifecycleProvider provider, ResponseCallback callback) {
        // fetch ignores the key and class it is given and always returns the given observable. How
        // CacheManager combines it with cacheKey is up to that library.
        NetworkSource<T> source = new NetworkSource() {
            @Override
            public Observable fetch(String key, Class clazz) {
                return observable;
            }
        };

        // bindToLifecycle ends the stream at the provider's matching lifecycle event. Subscription
        // happens on the io scheduler, and all observer callbacks run on the main thread.
        CacheManager.getInstance(context)
                .loadFromNetwork(cacheKey, clazz, source)
                .compose(provider.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e1) {
                        // Every error, whatever its type, is mapped by ExceptionHandle before it
                        // reaches the callback; the other variants do the same.
                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e1);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // The callback receives the disposable and can cancel the request with it.
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    /**
     * Same callback contract as requestWithLifecycle, but loads through loadWithCache. When
     * cancelPreviousIfExist is true, an item arriving disposes the request that was pending when
     * this one was made, if it is still active.
     */
    public <T> void requestCancellingPrevious(Context context, String cacheKey, Class<T> clazz,
                                              boolean cancelPreviousIfExist,
                                              Observable<T> observable,
                                              com.trello.rxlifecycle3.LifecycleProvider provider, ResponseCallback callback) {
        NetworkSource<T> source = new NetworkSource() {
            @Override
            public Observable fetch(String key, Class clazz) {
                return observable;
            }
        };
        // Captured before subscribing, so it holds the earlier call's disposable. Example: call A,
        // then call B with cancelPreviousIfExist true. B captures A's disposable, and when B's
        // first item reaches the main thread, A is disposed if still active, so A's callback gets
        // no further events.
        final io.reactivex.disposables.Disposable previous = pendingRequest;

        CacheManager.getInstance(context)
                .loadWithCache(cacheKey, clazz, source)
                .compose(provider.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<T>() {
                    // Placed after observeOn, so it runs on the main thread just before onNext for
                    // the same item. After the first item, previous is already disposed and the
                    // check does nothing.
                    @Override
                    public void accept(T t) throws Exception {
                        // previous was taken before onSubscribe below stored this request's own.
                        if (cancelPreviousIfExist && previous != null && !previous.isDisposed()) {
                            previous.dispose();
                        }
                    }
                })
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e2) {
                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e2);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Stored before the callback is notified, so the next request sees the
                        // newest subscription.
                        pendingRequest = d;
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    public <T> void subscribe(Observable<T> methodOb, com.trello.rxlifecycle3.LifecycleProvider provider,
                              ResponseCallback callback) {
        // Same delivery as the cached variants, but with no cache layer: the observable itself is
        // bound to the lifecycle and subscribed.
        methodOb.compose(provider.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e1) {
                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e1);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    /**
     * resultCallback.onSuccess runs in a Consumer stage placed before observeOn, so for each item it runs
     * before callback.onNext.
     */
    public <T> void subscribeWithCallback(Observable<T> methodOb, com.trello.rxlifecycle3.LifecycleProvider provider,
                                          ResponseCallback callback, ResultCallback<T> resultCallback) {
        methodOb.compose(provider.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        // Runs on the upstream thread, not the main thread. If this throws,
                        // doOnNext turns the exception into onError, so callback.onError receives
                        // it and callback.onNext never sees that item.
                        resultCallback.onSuccess(t);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e1) {
                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e1);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    public <T> void subscribeSimple(Observable<T> methodOb,
                                    ResponseCallback callback) {
        // No lifecycle binding: the request runs until it terminates or until the disposable given
        // to callback.onSubscribe is disposed.
        methodOb
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e1) {
                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e1);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    /**
     * observeOn is applied twice. The logging Consumer sits between the two, and the observer comes after
     * the second.
     */
    public <T> void subscribeWithLogging(Observable<T> methodOb, ResponseCallback callback,
                                         ResultCallback<T> resultCallback) {
        // Each subscription gets its own thread from Schedulers.newThread for the logging and
        // resultCallback step. Items then hop to the main thread for the observer.
        methodOb
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        Logger2.getInstance().debug("observable doOnNext");
                        // As in subscribeWithCallback, an exception here becomes onError and is
                        // reported through callback.onError.
                        resultCallback.onSuccess(t);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onError(Throwable e1) {
                        // Each terminal event is logged before it is passed on.
                        Logger2.getInstance().debug("observable onError");

                        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e1);
                        callback.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        Logger2.getInstance().debug("observable onComplete");

                        callback.onStart();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T o) {
                        callback.onNext(o);
                    }
                });
    }

    /**
     * Builds a fresh map on each call and does not check pageNo. Example: with pageSize 10,
     * buildPageParams(3) gives pageNo=3 and pageSize=10.
     */
    public Map<String, Object> buildPageParams(int pageNo) {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        return m;
    }
}
