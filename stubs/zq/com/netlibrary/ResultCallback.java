// Stand-in for the zq.com.netlibrary network library, which no registry serves: only what RxApiClient calls.
package zq.com.netlibrary;

public interface ResultCallback<T> {
    void onSuccess(T t);
}
