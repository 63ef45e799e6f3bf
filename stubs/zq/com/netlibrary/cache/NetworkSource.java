// Stand-in for the zq.com.netlibrary network library, which no registry serves: only what RxApiClient calls.
package zq.com.netlibrary.cache;

import io.reactivex.Observable;

public interface NetworkSource<T> {
    Observable<T> fetch(String key, Class<T> clazz);
}
