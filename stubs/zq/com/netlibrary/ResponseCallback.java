// Stand-in for the zq.com.netlibrary network library, which no registry serves: only what RxApiClient calls.
package zq.com.netlibrary;

import io.reactivex.disposables.Disposable;

public interface ResponseCallback {
    void onSubscribe(Disposable d);

    void onNext(Object o);

    void onError(ExceptionHandle.ResponeThrowable e);

    void onStart();
}
