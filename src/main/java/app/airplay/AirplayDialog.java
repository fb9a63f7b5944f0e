/*
 * Shows a dialog that authorises the cast SDK, browses for receivers, lists them and hands the
 * tapped one to a DeviceSelectListener. The constructor calls ZenlerenManager.init with a
 * WeakCallback. A successful auth registers the browse listener through startSearch and then
 * starts browsing. Each browse result goes through onSearchResult and, unless its code is ignored,
 * reaches showDevices on the main thread. Dismissing the dialog releases the manager and clears
 * its browse listener.
 */
package app.airplay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import androidx.annotation.NonNull;

import app.adapter.DeviceAdapter;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.recycler.StartSpacingDecoration;

import zenleren.ZenlerenConnectListener;
import zenleren.ZenlerenManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

/**
 * Dialog that lists cast devices found by ZenlerenManager and passes the chosen one to the listener.
 */
public class AirplayDialog extends Dialog {

    public static final String TAG = "AirplayDialog";
    public static final String APP_ID = "YOUR_ZENLEREN_APP_ID";
    public static final String APP_KEY = "YOUR_ZENLEREN_APP_KEY";

    public CompositeDisposable disposables = new CompositeDisposable();

    public TextView subtitle;

    public final DeviceSelectListener listener;

    public DeviceAdapter adapter;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the dialog; the auth-failure paths post through it.
     */
    public Handler handler = new Handler();
    public ImageView emptyImage;

    /** Strong reference that keeps the weakly wrapped SDK callback alive as long as this dialog. */
    private AuthCallback authCallback;

    public AirplayDialog(@NonNull Context context, DeviceSelectListener listener) {
        super(context, R.style.Dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_airplay);

        emptyImage = findViewById(R.id.iv_empty);
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);

        setOnDismissListener(AirplayDialog::onDismiss);

        subtitle = findViewById(R.id.tv_subtitle);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ZenlerenManager.getInstance().init(getContext().getApplicationContext(), APP_ID, APP_KEY, new WeakCallback(authCallback = new AuthCallback() {
            @Override
            public void onCastSucceeded() {
                // The browse listener is registered first, so it is already set when startBrowse
                // runs.
                callStopSearch(AirplayDialog.this);
                ZenlerenManager.getInstance().startBrowse();
            }

            @Override
            public void onCastFailed() {
                // Posting through the handler makes the subtitle update run on the handler's
                // thread rather than on the thread that delivered the callback.
                getHandler(AirplayDialog.this).post(() -> showCastUnavailable());
            }

            private void showCastUnavailable() {
                getSubtitle(AirplayDialog.this).setText("暂时不能投屏");
            }
        }));

        adapter = new DeviceAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(getContext(), 13)));
        adapter.setOnItemClickListener(recyclerView, this::onDeviceClick);
    }

    private void onCloseClick(View view) {
        // Browsing is stopped before dismiss, which then runs onDismiss and releases the manager.
        ZenlerenManager.getInstance().stopSearch();
        dismiss();
    }

    /**
     * Static so it fits DialogInterface.OnDismissListener as a method reference; it ignores its
     * argument and acts only on the shared ZenlerenManager.
     */
    public static void onDismiss(DialogInterface dialog) {
        ZenlerenManager.getInstance().release();
        ZenlerenManager.getInstance().setBrowseListener(null);
    }

    private void onDeviceClick(
            int viewType,
            View itemView,
            int position
    ) {
        LelinkServiceInfo serviceInfo = adapter.getItem(position);
        // A position with no item shows a failure toast and leaves the dialog open.
        if (serviceInfo == null) {
            ToastUtil.show(getContext(), "投屏失败");
            return;
        }
        if (listener != null) {
            listener.onDeviceSelected(serviceInfo);
        }
        dismiss();
    }

    public static Handler getHandler(AirplayDialog dialog) {
        return dialog.handler;
    }

    /**
     * Replaces the whole list on each delivered result rather than merging it with earlier ones.
     */
    private void showDevices(List<LelinkServiceInfo> zenlerenServiceInfos) throws Throwable {
        boolean isEmptyDevice = CollectionUtils.isEmpty(zenlerenServiceInfos);
        subtitle.setText(isEmptyDevice ? "未找到投屏的设备" : "请选择要投屏的设备");
        // INVISIBLE rather than GONE keeps the empty image's space in the layout when devices are
        // listed.
        emptyImage.setVisibility(isEmptyDevice ? View.VISIBLE : View.INVISIBLE);
        // The loading spinner is hidden on the first delivered result, empty or not.
        findViewById(R.id.progress_loading).setVisibility(View.GONE);
        adapter.clearItems();
        if (zenlerenServiceInfos != null) {
            adapter.addAllItems(zenlerenServiceInfos);
        }
        adapter.notifyDataSetChanged();
    }

    public static TextView getSubtitle(AirplayDialog dialog) {
        return dialog.subtitle;
    }

    /**
     * Registers the browse listener by calling startSearch; it is reached from the anonymous
     * AuthCallback after a successful auth.
     */
    public static void callStopSearch(AirplayDialog dialog) {
        dialog.startSearch();
    }

    private void showAuthFailed() {
        subtitle.setText("授权失败");
    }

    public interface AuthCallback {
        void onCastSucceeded();

        void onCastFailed();
    }

    /**
     * Adapts ZenlerenConnectListener to AuthCallback through a weak reference, so the SDK holding
     * this object does not by itself keep the dialog's callback reachable.
     */
    public static class WeakCallback implements ZenlerenConnectListener {

        public WeakReference<AuthCallback> listenerRef;

        public WeakCallback(AuthCallback listener) {
            listenerRef = new WeakReference<>(listener);
        }


        @Override
        public void onAuthResult(boolean authed) {
            AuthCallback listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            if (authed) {
                listener.onCastSucceeded();
            } else {
                listener.onCastFailed();
            }
            // Marked handled after either outcome, but only when a callback was still there to
            // receive it; a collected callback drops the result.
            ZenlerenManager.getInstance().setAuthHandled(true);
        }
    }


    public final void startSearch() {
        // Replaces any earlier browse listener on the shared manager; onDismiss sets it back to
        // null.
        ZenlerenManager.getInstance().setBrowseListener((resultCode, resultList) -> onSearchResult(resultCode, resultList));
    }

    private void onSearchResult(int resultCode, List<LelinkServiceInfo> resultList) {
        // -1 is treated as an auth failure, posted to the handler, and no list is shown.
        if (resultCode == -1) {
            handler.post(this::showAuthFailed);
            return;
        }
        // Code 2 is ignored, leaving the list as it was.
        if (resultCode == 2) {
            return;
        }
        // Any other code, for example 1, wraps the list in an Observable so showDevices runs on
        // the Android main thread; the subscription is kept in disposables.
        disposables.add(Observable.just(resultList).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDevices));
    }

    public interface DeviceSelectListener {
        public void onDeviceSelected(LelinkServiceInfo device);
    }
}
