package app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.logging.Logger;

import io.reactivex.rxjava3.schedulers.Schedulers;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends Fragment {

    /**
     * Uses the runtime class name, so each subclass gets its own tag.
     */
    public final String tag = getClass().getName();

    public CompositeDisposable disposables = new CompositeDisposable();

    public boolean firstLoad = true;

    public Context context;

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = getContext();
        // setupView runs in map for the one emission of each created view, on the main thread
        // before onViewCreated returns (views are set up there, and onResume relies on it);
        // throttleFirst lets only the first result within each 150 ms window reach onLoadResult.
        disposables.add(
                Observable.just(view)
                        .map(this::setupView)
                        .throttleFirst(150, TimeUnit.MILLISECONDS)
                        .subscribe(this::onLoadResult, throwable -> logError(throwable))
        );
    }

    /**
     * Returns firstLoad as it was before this call. It is true only for the first emission, and
     * loadData runs only once per instance.
     */
    private Boolean setupView(View view) throws Throwable {
        boolean tmp = firstLoad;
        prepareView(view);
        if (firstLoad) {
            loadData();
            firstLoad = false;
        }

        bindEvents(view);
        bindData(view);

        return tmp;
    }

    public static void logError(Throwable throwable) throws Throwable {
        Logger.warnThrowable("BasicFragment", throwable);
    }

    /**
     * Closes the page that hosts this fragment.
     */
    public void finishPage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // clear keeps the composite usable for later additions.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Returning null means no custom transition animator.
        return null;
    }

    public abstract void bindEvents(@NonNull View root);

    public abstract void bindData(@NonNull View root);

    public abstract void prepareView(@NonNull View root);

    public abstract void loadData();

    public abstract void onLoadResult(boolean bl);

    /**
     * The title the hosting page reports for this fragment; empty unless the fragment names one.
     */
    public String getPageTitle() {
        return "";
    }

    /**
     * Offered the back press by the hosting activity first; true when the fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

}
