/*
 * Runs a list of shell commands as root through IptablesController and hands each result to the
 * subscriber as a Flowable item. createCommands uses flatMap to make one inner Flowable per
 * command; each queues its command and emits a single ProcessQueryResult when that command's
 * script completes. execute runs this on scheduler 1, delivers on scheduler 0, shows the optional
 * loading dialog on subscribe, dismisses it on completion or cancel, and passes each item to
 * onResult, which reports a negative exit of the final command. Every subscription is held in one
 * CompositeDisposable that dispose releases.
 */
package com.brilanor.appmaster.module.common.root;

import android.app.Dialog;
import android.content.Context;

import io.reactivex.FlowableEmitter;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.view.common.CommonDialogs;

import java.util.ArrayList;
import java.util.List;

public class ProcessQueryTask {

    /**
     * After dispose, a CompositeDisposable disposes anything added later at once, so later execute
     * calls on this instance are cancelled immediately.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * 生成执行对象
     */
    private io.reactivex.Flowable<ProcessQueryResult> createCommands(final RootCommandBuilder
            rootCommandBuilder) {
        // flatMap subscribes each inner Flowable as soon as its command is emitted, so all
        // commands are queued right away as separate root scripts and run in list order.
        return io.reactivex.Flowable.fromIterable(rootCommandBuilder.commands)
                .flatMap(new CommandMapper() {
                    @Override
                    public org.reactivestreams.Publisher<ProcessQueryResult> apply(String cmd) {
                        // DROP discards items the downstream has not requested; each inner stream
                        // emits only one.
                        return io.reactivex.Flowable.create(ExecuteAction.of(this, cmd, rootCommandBuilder), io.reactivex
                                .BackpressureStrategy.DROP);
                    }

                    @Override
                    void runCommand(final String command, final RootCommandBuilder options, final
                    FlowableEmitter<ProcessQueryResult> emitter) {
                        Logger.logDebug("RootCommandUseCase", " thread=" + Thread.currentThread()
                                .getName());
                        new IptablesController.IptablesState()
                                .setCallback(new IptablesController.IptablesState.Callback() {
                                    @Override
                                    public void onComplete(IptablesController.IptablesState state) {
                                        // commandCount is the 1-based position of the first equal
                                        // command, e.g. for [a, b, c] the result of c gets 3,
                                        // equal to the list size, so onResult treats it as the
                                        // last; with [a, a] both results get 1.
                                        emitter.onNext(new
                                                ProcessQueryResult(command, options
                                                .commands.indexOf(command) +
                                                1, state));
                                        // Each inner stream ends after its one item, and the outer
                                        // stream completes once every inner one has, which
                                        // dismisses the dialog.
                                        emitter.onComplete();
                                    }
                                }).setContinueOnFail
                                (true).setOutput(options.retainLog)
                                .executeCommand(CcmtApplication.getInstance(), command);
                    }
                });
    }

    /**
     * 把每条命令映射为执行该命令的数据流
     */
    abstract static class CommandMapper implements io.reactivex.functions.Function<String, org.reactivestreams.Publisher<ProcessQueryResult>> {
        /**
         * Gives ExecuteAction a way back to the command runner; createCommands passes the mapper
         * itself as the owner.
         */
        abstract void runCommand(String command, RootCommandBuilder options,
                FlowableEmitter<ProcessQueryResult> emitter);
    }

    /**
     * 展示错误警告框
     */
    private void reportResult(Context context, ProcessQueryResult result,
            RootCommandBuilder rootCommandBuilder) {
        Logger.logDebug("RootCommandUseCase", " state.exitCode=" + result.state.exitCode);
        if (!SystemInfoUtils.isRooted()) {
            CommonDialogs.showRootDialog(context, rootCommandBuilder.message);
        } else {
            if (IptablesController.state == IptablesController.IptablesStatus.FAIL) {
                ToastUtils.showShort(context,
                        R.string.askfor_root_fail);
            } else {
                ToastUtils.showShort(context, R.string.process_iptables_fail);
            }
        }
    }

    /**
     * 添加到容器中，在 dispose() 时统一回收
     */
    private void addDisposable(io.reactivex.disposables.Disposable d) {
        disposables.add(d);
    }

    /**
     * 销毁
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * 执行命令，订阅者加入容器统一回收
     */
    public void execute(DefaultSubscriber<ProcessQueryResult> subscriber,
            RootCommandBuilder rootCommandBuilder) {
        Dialog dialog = null;
        if (rootCommandBuilder.showDialog) {
            dialog = CommonDialogs.createLoadingDialog(rootCommandBuilder.context);
        }
        addDisposable((io.reactivex.disposables.Disposable) createCommands(rootCommandBuilder)
                .subscribeOn(TaskScheduler.getScheduler(1))
                .observeOn(TaskScheduler.getScheduler(0))
                .doOnSubscribe(DialogShowAction.of(dialog))
                .doOnNext(ResultAction.of(this, rootCommandBuilder))
                // 执行命令后的回调
                .doOnComplete(OnCompleteAction.of(dialog))// 观察者所有事件完成时的回调
                .doOnCancel(OnCompleteAction.of(dialog))// dispose() before the end closes it too
                .subscribeWith(subscriber));// 订阅者进行订阅，返回订阅者本身
    }

    /**
     * 处理每条命令的执行结果
     */
    void onResult(RootCommandBuilder rootCommandBuilder, ProcessQueryResult result) {
        Logger.logDebug("RootCommandUseCase", "doOnNext" + " thread=" + Thread.currentThread()
                .getName());
        // 判断是否已执行到最后一条命令且执行失败
        if (result.commandCount >= rootCommandBuilder.commands.size() &&
                rootCommandBuilder.reportFailure && result.state != null && result.state
                .exitCode < 0) {
            reportResult(rootCommandBuilder.context, result, rootCommandBuilder);// 展示错误警告框
        }
    }

    /**
     * Options for one execute call; by default the dialog is shown, failures are reported, command
     * output is not kept and message is the unroot_message string.
     */
    public static class RootCommandBuilder {
        private boolean reportFailure = true;
        public String message;
        private boolean retainLog;
        private List<String> commands;
        private boolean showDialog = true;
        private Context context;

        private RootCommandBuilder(Context context) {
            retainLog = false;
            message = CcmtApplication.getInstance().getString(R.string.unroot_message);
            this.context = context;
        }

        public static RootCommandBuilder of(Context context) {
            return new RootCommandBuilder(context);
        }

        /**
         * Resolves the resource with the builder's own context.
         */
        public RootCommandBuilder setMessage(int resId) {
            message = context.getString(resId);
            return this;
        }
        /**
         * 设置单条命令，用大小为1的集合保存
         */
        public RootCommandBuilder setCommand(String command) {
            commands = new ArrayList<>(1);
            commands.add(command);
            return this;
        }

        /**
         * The list is kept as given; commandCount positions are looked up in it.
         */
        public RootCommandBuilder setCommands(List<String> commands) {
            this.commands = commands;
            return this;
        }

        public RootCommandBuilder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public RootCommandBuilder setReportFailure(boolean reportFailure) {
            this.reportFailure = reportFailure;
            return this;
        }

        /**
         * True gives each command's IptablesState an output buffer for its lines.
         */
        public RootCommandBuilder setRetainLog(boolean retainLog) {
            this.retainLog = retainLog;
            return this;
        }
    }

    /**
     * commandCount is the 1-based position of the command in the builder's list; toString needs a
     * non-null state.
     */
    public static class ProcessQueryResult {
        public String command;
        public int commandCount;
        public IptablesController.IptablesState state;

        private ProcessQueryResult(String command, int commandCount,
                IptablesController.IptablesState state) {
            this.command = command;
            this.commandCount = commandCount;
            this.state = state;
        }

        @Override
        public String toString() {
            return " cmd=" + command + " cmdCount=" + commandCount + " state.exitcode=" + state
                    .exitCode;
        }
    }

}
