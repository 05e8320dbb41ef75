/*
 * Runs TrafficDataManager.controlNetwork for a list of uids as a one-shot Observable and keeps a
 * loading dialog up while it runs. When the resulting state has a negative exit code, the user
 * sees a root dialog or a toast, depending on whether the device is rooted and on
 * IptablesController.state. execute builds the chain and adds its subscription to a
 * CompositeDisposable shared by all calls, and dispose cancels them together. After dispose,
 * RxJava's CompositeDisposable disposes anything added later at once, so a disposed instance
 * cannot run new requests.
 */
package com.brilanor.appmaster.module.traffic.domain.usecase;

import android.app.Dialog;
import android.content.Context;

import io.reactivex.Observable;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.IptablesController;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesStatus;
import com.brilanor.appmaster.module.common.view.common.CommonDialogs;
import com.brilanor.appmaster.module.traffic.network.TrafficDataManager;

import java.util.List;

/**
 * Use case that applies network control for the given uids while a loading dialog is shown,
 * and reports iptables failures to the user.
 */
public class NetworkControllerUseCase {

    /**
     * Holds the subscription of every execute call so that one dispose() cancels all of them.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;

    public NetworkControllerUseCase() {
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    public static class QueryParams {
        /**
         * Used for the loading dialog, the root dialog, the toasts and string lookup;
         * controlNetwork itself gets the application context instead.
         */
        Context context;
        List<Integer> uids;
        boolean forceRefresh;
        int type;

        public QueryParams(final Context context, final List<Integer> uids, boolean forceRefresh, int type) {
            this.context = context;
            this.uids = uids;
            this.forceRefresh = forceRefresh;
            this.type = type;
        }
    }

    private Observable<IptablesState> createStatusObservable(QueryParams params) {
        // The emitter fires once inside the controlNetwork callback, so the stream completes only
        // after that callback runs; if it never runs, the loading dialog stays up until dispose().
        return Observable.create(emitter -> {
            Logger.logDebug("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
            TrafficDataManager.controlNetwork(CcmtApplication.getContext(),
                params.uids,
                params.type,
                    params.forceRefresh,
                    state -> {
                        // RxJava 2 rejects null in onNext, so a missing state is replaced by a
                        // default IptablesState and the stream always emits exactly one item
                        // before completing.
                        if (null == state) {
                            state = new IptablesState();
                        }
                        emitter.onNext(state);
                        emitter.onComplete();
                    });
        });
    }

    private void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        Logger.logDebug("AppNetworkControllerUseCase", "");
        // Guarded so that repeated calls only log.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void execute(io.reactivex.observers.DisposableObserver<IptablesState> observer, QueryParams params) {

        // Each call creates its own dialog, so overlapping executes show separate dialogs.
        final Dialog asyncLoadingDialog = CommonDialogs.createLoadingDialog(params.context);
        addDisposable(createStatusObservable(params)
                .subscribeOn(TaskScheduler.getScheduler(2))
                .observeOn(TaskScheduler.getScheduler(0))
                .doOnSubscribe(__ -> {
                    // Because subscribeOn sits above this operator, doOnSubscribe runs on the
                    // thread that calls execute, and the dialog is shown there before
                    // controlNetwork starts.
                    Logger.logDebug("AppNetworkControllerUseCase", "doOnSubscribe thread=" + Thread.currentThread().getName());
                    asyncLoadingDialog.show();
                })
                .doOnNext(state -> {
                    // After observeOn, doOnNext runs on the scheduler given by
                    // TaskScheduler.getScheduler(0).
                    Logger.logDebug("AppNetworkControllerUseCase", "doOnNext thread=" + Thread.currentThread().getName());
                    asyncLoadingDialog.dismiss();
                    // Example: exitCode -1 on a rooted device while IptablesController.state is
                    // FAIL shows askfor_root_fail. Any other state gives process_iptables_fail,
                    // and on an unrooted device the root dialog appears whatever the state is.
                    if (null != state && state.exitCode < 0) {
                        Logger.logDebug("AppNetworkControllerUseCase", " state.exitCode=" + state.exitCode);
                        if (!SystemInfoUtils.isRooted()) {
                            CommonDialogs.showRootDialog(params.context, params.context.getString(R.string.traffic_root_dialog_message));
                        } else {
                            if (IptablesStatus.FAIL == IptablesController.state)
                            {
                                ToastUtils.showShort(params.context, R.string.askfor_root_fail);
                            } else {
                                ToastUtils.showShort(params.context, R.string.process_iptables_fail);
                            }
                        }
                    }
                })
                // also on an error or a dispose before the state arrives
                .doFinally(asyncLoadingDialog::dismiss)
                .subscribeWith(observer));
    }
}
