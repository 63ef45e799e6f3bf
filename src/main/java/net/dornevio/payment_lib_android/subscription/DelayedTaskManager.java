/*
 * Runs keyed RxJava timers and keeps their disposables in a static map, so any code in the app can
 * cancel a timer by key. scheduleTimer repeats its callback every period until cancelled;
 * scheduleCountdown fires once and then removes its own entry. Scheduling under a key already in
 * use disposes the earlier timer in onSubscribe, before the new one is stored.
 */
package net.dornevio.payment_lib_android.subscription;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dornevio.payment_lib_android.logging.Logger2;

public class DelayedTaskManager {

    /**
     * 定时完成的回调
     */
    public interface TimerCallback {
        void onTimeout();
    }

    /**
     * Static and shared app-wide. Scheduling under a repeated key cancels the older timer first.
     */
    private static Map<String, io.reactivex.disposables.Disposable> timers = new HashMap<String, io.reactivex.disposables.Disposable>();

    /**
     * Set in onSubscribe, which runs during the subscribe call, so the schedule methods can return
     * it right after subscribing.
     */
    private static io.reactivex.disposables.Disposable lastTimer;

    public static void cancel(final String key) {
        // An unknown key does nothing. A known key is removed whether or not its timer was still
        // active.
        if (timers.containsKey(key)) {
            io.reactivex.disposables.Disposable timer = timers.get(key);
            if (timer != null && !timer.isDisposed()) {
                timer.dispose();

                Logger2.getInstance().debug("====取消订阅======" + key);
            }

            timers.remove(key);

        }
    }

    public static void cancelAll() {
        // Disposes each stored timer before clearing the map, so timers in the map stop firing.
        for (io.reactivex.disposables.Disposable t : timers.values()) {
            if (t != null && !t.isDisposed()) {
                t.dispose();
            }
        }

        timers.clear();

        Logger2.getInstance().debug("====全部取消订阅======");
    }

    public static io.reactivex.disposables.Disposable scheduleTimer(final String key, long delayMilliSec,
                                                                    final TimerCallback callback,
                                                                    Scheduler scheduler) {
        // interval first emits after delayMilliSec and then every delayMilliSec. Example: 500
        // gives callbacks at about 0.5 s, 1 s, 1.5 s and so on, until cancelled.
        Observable<Long> interval = Observable.interval(delayMilliSec, TimeUnit.MILLISECONDS);

        interval
                .observeOn(scheduler)
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        lastTimer = d;
                        // Must run before put: cancel(key) disposes whatever is mapped, so putting
                        // first would dispose this new timer.
                        cancel(key);
                        timers.put(key, d);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    // interval never completes, so its entry stays until cancel or cancelAll.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(@NonNull Long t) {
                        // A null callback is allowed; the timer still runs and occupies its key.
                        if (callback != null)
                            callback.onTimeout();
                    }
                });

        return lastTimer;
    }

    /**
     * Callbacks run on the io scheduler, not the main thread.
     */
    public static void scheduleTimer(final String key, long delayMilliSec, final TimerCallback callback) {
        scheduleTimer(key, delayMilliSec, callback, io.reactivex.schedulers.Schedulers.io());
    }


    public static io.reactivex.disposables.Disposable scheduleCountdown(final String key, long millisInFuture,
                                                                        final TimerCallback callback,
                                                                        Scheduler scheduler) {
        // timer emits a single 0 after millisInFuture and then completes, which triggers the
        // cleanup in onComplete.
        Observable<Long> timer = Observable.timer(millisInFuture, TimeUnit.MILLISECONDS);

        timer.
        observeOn(scheduler).
                subscribe(new Observer<Long>() {
                    // Kept for the identity checks in onError and onComplete.
                    private io.reactivex.disposables.Disposable own;

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        own = d;
                        lastTimer = d;
                        cancel(key);
                        timers.put(key, d);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only this timer's own entry: a newer timer may have reused the key.
                        if (timers.get(key) == own)
                            cancel(key);
                    }

                    @Override
                    public void onComplete() {
                        if (timers.get(key) == own)
                            cancel(key);
                    }

                    @Override
                    public void onNext(@NonNull Long t) {
                        if (callback != null)
                            callback.onTimeout();
                    }
                });

        return lastTimer;
    }

    public static void scheduleCountdown(final String key, long millisInFuture,
                                         final TimerCallback callback) {
        scheduleCountdown(key, millisInFuture, callback, io.reactivex.schedulers.Schedulers.io());
    }

}
