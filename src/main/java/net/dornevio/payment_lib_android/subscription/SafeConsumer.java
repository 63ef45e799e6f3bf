/*
 * Wraps onNext so that any Exception it throws is logged and swallowed, which keeps the subscribed
 * stream alive; Errors still propagate.
 */
package net.dornevio.payment_lib_android.subscription;

import android.util.Log;

import io.reactivex.functions.Consumer;

public abstract class SafeConsumer<T> implements Consumer<T> {

    public abstract void onNext(T value);

    @Override
    public void accept(T t) throws Exception {
        try {
            onNext(t);
        } catch (Exception e) {
            Log.e("msg", String.valueOf(e.getLocalizedMessage()));
        }
    }
}
