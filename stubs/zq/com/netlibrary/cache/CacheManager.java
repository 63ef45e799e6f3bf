// Stand-in for the zq.com.netlibrary network library, which no registry serves: only what RxApiClient calls.
package zq.com.netlibrary.cache;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;

import java.io.File;

import io.reactivex.Observable;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Keeps what the network gave as JSON files in the app's cache directory, one file a key.
 */
public class CacheManager {
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "netlibrary");
        dir.mkdirs();
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    /**
     * Emits what the source fetches and stores each item under key.
     */
    public <T> Observable<T> loadFromNetwork(String key, Class<T> clazz, NetworkSource<T> source) {
        return source.fetch(key, clazz).doOnNext(t -> {
            try (BufferedSink sink = Okio.buffer(Okio.sink(file(key)))) {
                sink.writeUtf8(JSON.toJSONString(t));
            }
        });
    }

    /**
     * Emits the copy stored under key first, when there is one, then what the source fetches.
     */
    public <T> Observable<T> loadWithCache(String key, Class<T> clazz, NetworkSource<T> source) {
        Observable<T> cached = Observable.defer(() -> {
            File file = file(key);
            if (!file.exists()) {
                return Observable.<T>empty();
            }
            try (BufferedSource in = Okio.buffer(Okio.source(file))) {
                return Observable.just(JSON.parseObject(in.readUtf8(), clazz));
            }
        });
        return Observable.concat(cached, loadFromNetwork(key, clazz, source));
    }

    private File file(String key) {
        return new File(dir, Uri.encode(key));
    }
}
