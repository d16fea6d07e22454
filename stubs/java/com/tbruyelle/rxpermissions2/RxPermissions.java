// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), written from the project's callers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.ReplaySubject;

/**
 * Asks the activity for permissions that are not granted yet, through a headless fragment that
 * receives the answer, then reports each permission as ContextCompat.checkSelfPermission reads it.
 * Permissions already granted are reported at once. Subscribe on the main thread.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    private static final Object TRIGGER = new Object();

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Each upstream item asks for the permissions and becomes true when all are granted. */
    public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<T, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(T trigger) {
                        return request(permissions);
                    }
                });
            }
        };
    }

    /** Emits one value: true when all the permissions are granted. */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions the empty stream passes all() and emits true, whereas the library's
        // request throws IllegalArgumentException when given none.
        return requestEach(permissions).all(new Predicate<Permission>() {
            @Override
            public boolean test(Permission permission) {
                return permission.granted;
            }
        }).toObservable();
    }

    /** Emits one Permission per name, in the order asked. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        missing.add(permission);
                    }
                }
                // Below Android M each answer still comes from checkSelfPermission, whereas the
                // library reports every permission as granted there without checking.
                Observable<Object> answered = missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? Observable.just(TRIGGER)
                        : askActivity(missing.toArray(new String[0]));
                return answered.take(1).flatMap(new Function<Object, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(Object answer) {
                        List<Permission> result = new ArrayList<>();
                        for (String permission : permissions) {
                            boolean granted = isGranted(permission);
                            result.add(new Permission(permission, granted,
                                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
                        }
                        return Observable.fromIterable(result);
                    }
                });
            }
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<Object> askActivity(String[] permissions) {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        ReplaySubject<Object> answer = ReplaySubject.create();
        fragment.ask(permissions, answer);
        return answer;
    }

    /** Headless fragment that carries one request at a time to the activity and back. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        /**
         * This fragment is not retained, so after a configuration change the recreated fragment
         * starts with an empty list and the pending answer never emits; the library's fragment
         * calls setRetainInstance(true).
         */
        private final List<ReplaySubject<Object>> waiting = new ArrayList<>();

        void ask(String[] permissions, ReplaySubject<Object> answer) {
            waiting.add(answer);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || waiting.isEmpty()) {
                return;
            }
            ReplaySubject<Object> answer = waiting.remove(0);
            answer.onNext(TRIGGER);
            answer.onComplete();
        }
    }
}
