// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry here serves: only what the app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Asks the system for runtime permissions through a fragment without a view, which receives the
 * user's answers.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission per name, in the order asked: one already granted at once, the others
     * once the user has answered the system's request for them.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<String> asked = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                    asked.add(name);
                }
            }
            Single<Map<String, Boolean>> answers = asked.isEmpty() ? Single.just(new HashMap<>())
                    : request(asked.toArray(new String[0]));
            return Observable.fromArray(permissions).concatMapSingle(name -> asked.contains(name)
                    ? answers.map(granted -> new Permission(name, Boolean.TRUE.equals(granted.get(name))))
                    : Single.just(new Permission(name, true)));
        });
    }

    /**
     * Each request in this stub adds a new fragment, which removes itself once answered. The
     * library instead keeps one tagged fragment and reuses it across requests.
     */
    private Single<Map<String, Boolean>> request(String[] names) {
        RequestFragment fragment = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(names, REQUEST_CODE);
        return fragment.answers;
    }

    public static class RequestFragment extends Fragment {
        final SingleSubject<Map<String, Boolean>> answers = SingleSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Map<String, Boolean> granted = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            answers.onSuccess(granted);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
