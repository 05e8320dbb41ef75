/*
 * Runs shell scripts either through one shared su session, one script at a time in submission
 * order, or through a separate sh session that skips the queue. Each IptablesState carries a
 * script and its progress; runScriptAsRoot queues it, and the public status moves from INIT
 * through BUSY to READY or FAIL as the su session opens and scripts run. Commands are chained from
 * result callbacks: each result retries the command, submits the next one, or ends the script,
 * after which runNextSubmission starts the next queued root script. A finished script gets its
 * results filled in, its callback run and possibly a toast.
 */
package com.brilanor.appmaster.module.common.root;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brilanor.appmaster.module.common.root.shell.Debug;
import com.brilanor.appmaster.module.common.root.shell.RootShell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * 以 root 权限排队执行 shell 命令
 */
public class IptablesController {
    /**
     * Application context stored from the first script; completeCommand needs it for toast
     * strings.
     */
    private static Context appContext;

    /**
     * Shared su session; null until opened, and set back to null when opening fails or before a
     * reopen.
     */
    private static RootShell.Session rootSession;

    /**
     * A plain sh session for scripts that run without su; they do not wait in the root queue.
     */
    private static RootShell.Session userSession;

    /**
     * Read by ProcessQueryTask to choose its failure message.
     */
    public static IptablesStatus state;

    /**
     * Scripts in submission order; only the head is taken, and a script runs to completion before
     * the next. It and state change only under the class lock, as both callers' threads and the
     * shell's thread reach them.
     */
    private static LinkedList<IptablesState> waitQueue;

    static {
        // INIT makes the first root script open the su session.
        state = IptablesStatus.INIT;
        waitQueue = new LinkedList<IptablesState>();
    }

    /**
     * 重新打开shell会话
     */
    private static void reOpenShell(Context context) {
        RootShell.logger.log("RootShell", "reOpenShell");
        state = IptablesStatus.BUSY;
        openRootShell();
    }

    /**
     * 通过线程弹出消息框
     */
    private static void showToast(final String msg, final Context context) {
        RootShell.logger.log("RootShell", "showToastUIThread msg=" + msg);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (context != null && msg != null) {
                                Toast.makeText(context, msg, Toast
                                        .LENGTH_LONG).show();
                            }
                            handler.removeCallbacks(this);
                            Looper.myLooper().quit();
                        } catch (Exception e) {
                            RootShell.logger.log("RootShell",
                                    "Exception in showToastUIThread: " + e.getLocalizedMessage());
                        }
                    }
                }, 2000);

                Looper.loop();
            }
        }.start();
    }

    /**
     * 从等待队列取出下一个任务执行
     */
    private static void runNextSubmission() {
        RootShell.logger.log("RootShell", "runNextSubmission");
        IptablesState rootState;
        try {
            rootState = waitQueue.remove();
        } catch (NoSuchElementException e) {
            if (state == IptablesStatus.BUSY) {
                state = IptablesStatus.READY;
            }
            return;
        }
        RootShell.logger.log("RootShell", "runNextSubmission rootState=" + state);

        if (state == IptablesStatus.FAIL) {
            // The queue is emptied first, so a callback below may submit again.
            List<IptablesState> failed = new ArrayList<IptablesState>(waitQueue);
            waitQueue.clear();
            completeCommand(rootState, -1);
            for (IptablesState state : failed) {
                completeCommand(state, -1);
            }
        } else if (state == IptablesStatus.READY) {
            state = IptablesStatus.BUSY;
            submitNextCommand(rootState);
        }
    }

    /**
     * 将脚本加入等待队列，在 root shell 中执行
     */
    private static void runScriptAsRoot(Context context, List<String> script, IptablesState
            iptablesState) {
        RootShell.logger.log("RootShell", "runScriptAsRoot script=" + script);
        iptablesState.script = script;
        iptablesState.commandIndex = 0;
        iptablesState.retryCount = 0;
        // Only the first context is kept, as its application context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Scripts without root never touch the queue or status; they run at once in the sh
        // session, reopened with watchdog timeout 10 whenever it is missing or closed.
        if (!iptablesState.useRoot) {
            if (userSession == null || !userSession.isOpen()) {
                userSession = new RootShell.Builder().setWantStderr(true).setWatchdogTimeout(10)
                        .open(null);
            }
            submitNextCommand(iptablesState);
            return;
        }
        synchronized (IptablesController.class) {
            waitQueue.add(iptablesState);
            RootShell.logger.log("RootShell", " waitQueue=" + waitQueue.size() + " rootState=" + state);

            // INIT opens su for the first time, and FAIL with continueOnFail closes any old
            // session and tries again; either way this script waits in the queue until the open
            // callback drains it. BUSY leaves it for the running script's final callback to start.
            // READY starts the head now, and FAIL without continueOnFail completes every queued
            // script, this one included, with -1.
            if (state == IptablesStatus.INIT || (state == IptablesStatus
                    .FAIL && iptablesState.continueOnFail)) {
                if (rootSession != null) {
                    rootSession.close();
                }
                rootSession = null;
                reOpenShell(context);
            } else if (state == IptablesStatus.BUSY) {
                return;
            } else {
                runNextSubmission();
            }
        }
    }

    /**
     * 通过shell，执行脚本中的当前命令
     */
    private static void submitNextCommand(final IptablesState iptablesState) {
        RootShell.logger.log("RootShell", "submitNextCommand");
        String command = iptablesState.script.get(iptablesState.commandIndex);
        if (command != null) {
            // The prefix is stripped before running and lets a nonzero exit continue the script,
            // e.g. "#NOCHK# cmd" runs "cmd" and moves on even if it exits 1.
            if (command.startsWith("#NOCHK# ")) {
                command = command.replaceFirst("#NOCHK# ", "");
                iptablesState.noCheck = true;
            } else {
                iptablesState.noCheck = false;
            }

            iptablesState.command = command;
            // Reset for every attempt, retries included, so the failure log below shows only the
            // last attempt's output.
            iptablesState.fullOutput = new StringBuilder();
            RootShell.OnCommandResultListener listener = new RootShell.OnCommandResultListener() {
                @Override
                public void onCommandResult(int commandCode, int exitCode, List<String>
                        output) {
                    RootShell.logger.log("RootShell", "onCommandResult");
                    if (output != null) {
                        for (ListIterator<String> it =
                                output.listIterator(); it.hasNext(); ) {
                            String line = it.next();
                            // Null and empty lines are dropped from both buffers.
                            if ((line == null) || (line.equals(""))) {
                                continue;
                            }
                            // output collects the lines of the whole script, and only after
                            // setOutput(true).
                            if (iptablesState.output != null) {
                                iptablesState.output.append(line + "\n");
                            }
                            iptablesState.fullOutput.append(line + "\n");
                        }
                    }
                    // If a retry code has been set, retry this command
                    if ((exitCode >= 0) && (exitCode == iptablesState.retryExitCode) && (iptablesState.retryCount < 5)) {
                        iptablesState.retryCount++;
                        RootShell.logger.log("RootShell",
                                "command '" + iptablesState.command
                                        + "' exited with status " + exitCode + ", retrying (attempt "
                                        + iptablesState.retryCount + "/" + 5 + ")");
                        submitNextCommand(iptablesState);
                    } else {
                        // Follow the next command in the list
                        iptablesState.commandIndex++;
                        iptablesState.retryCount = 0;

                        // A nonzero exit ends the script early unless the command had the prefix;
                        // e.g. in a three-command script, the second exiting 1 completes the
                        // script with 1 and the third never runs.
                        boolean broken = ((exitCode != 0) && (!iptablesState.noCheck));
                        if ((iptablesState.commandIndex >= iptablesState.script.size()) || (broken)) {
                            RootShell.logger.log("RootShell", "complete===1");
                            completeCommand(iptablesState, exitCode);
                            // Non-root scripts finish here without touching status or the queue.
                            if (!iptablesState.useRoot) {
                                return;
                            }
                            synchronized (IptablesController.class) {
                                // A negative code comes from the session rather than the command,
                                // so the su session counts as failed; later scripts reopen it only
                                // when they set continueOnFail.
                                if (exitCode < 0) {
                                    state = IptablesStatus.FAIL;
                                    RootShell.logger.log(
                                            "RootShell",
                                            "libsuperuser error " + exitCode + " on command '"
                                                    + iptablesState.command + "'");
                                } else {
                                    if (broken) {
                                        RootShell.logger.log("RootShell",
                                                "command '" + iptablesState.command
                                                        + "' exited with status " + exitCode + "\nOutput:\n"
                                                        + iptablesState.fullOutput);
                                    }
                                    state = IptablesStatus.READY;
                                }
                                runNextSubmission();
                            }
                        } else {
                            submitNextCommand(iptablesState);
                        }
                    }
                }
            };
            if ((listener != null) && (command != null)) {
                RootShell.logger.log("RootShell", "submitNextCommand  addCommand");
                try {
                    (iptablesState.useRoot ? rootSession : userSession).addCommand(command, 0, listener);
                } catch (NullPointerException e) {
                    // With a null session the resulting NullPointerException is only logged, and
                    // no result callback follows for this command.
                    RootShell.logger.log("RootShell", "Unable to add commands to session");
                }
            }
        }
    }

    /**
     * Fills in exitCode and finished before the callback reads them, then toasts the success
     * resource on exit 0 or the failure resource on any other code, where -1 means no toast.
     * appContext is set by runScriptAsRoot before any script can reach here.
     */
    private static void completeCommand(IptablesState iptablesState, int exitCode) {
        RootShell.logger.log("RootShell",
                "complete state=" + iptablesState + " exitcode=" + exitCode +
                        " state=" + iptablesState.script + "  waitQueue=" +
                        waitQueue.size());

        iptablesState.exitCode = exitCode;
        iptablesState.finished = true;

        if (iptablesState.callback != null) {
            iptablesState.callback.onComplete(iptablesState);
        }

        if ((exitCode == 0) && (iptablesState.successMsgRes != -1))
            showToast(appContext.getString(iptablesState.successMsgRes), appContext);
        else if ((exitCode != 0) && (iptablesState.failMsgRes != -1))
            showToast(appContext.getString(iptablesState.failMsgRes), appContext);
    }

    /**
     * 日志追踪
     */
    private static void setupLogging() {
        Debug.setDebug(true);
        Debug.setLogTypeEnabled(65535, false);
        Debug.setLogTypeEnabled(Debug.LOG_GENERAL, true);
        Debug.setSanityChecksEnabled(true);
        Debug.setOnLogListener(new Debug.LogListener() {
            @Override
            public void onLog(int type, String message, String full) {
                RootShell.logger.log("RootShell",
                        "setupLogging  message=" + full + "  type=" + type);
                RootShell.logger.log("RootShell", "[libsuperuser] " + full);
            }
        });
    }

    /**
     * 打开root shell
     */
    private static void openRootShell() {
        RootShell.logger.log("RootShell", "Starting root shell...  rootSession is null:" + (rootSession == null));
        setupLogging();
        if (rootSession == null) {
            rootSession = new RootShell.Builder().useSu().setWantStderr(true)
                    .setWatchdogTimeout(10).setMinimalLogging(false).setHandler(null)
                    .open(new RootShell.OnCommandResultListener() {
                        @Override
                        public void onCommandResult(int commandCode, int exitCode, List<String> output) {
                            // On either outcome the queue is drained: waiting scripts run on READY
                            // or complete with -1 on FAIL. The lock holds this back until the opener
                            // has stored the new session.
                            synchronized (IptablesController.class) {
                                if (exitCode < 0) {
                                    RootShell.logger.log("RootShell", "" + "Can't open root shell: exitCode " + exitCode);
                                    state = IptablesStatus.FAIL;
                                    rootSession = null;
                                } else {
                                    RootShell.logger.log("RootShell",
                                            "" + "Root shell is open");
                                    state = IptablesStatus.READY;
                                }
                                runNextSubmission();
                            }
                        }
                    });
            // If open already reported failure before returning, status is FAIL here and the
            // returned session is dropped.
            if (state == IptablesStatus.FAIL) {
                rootSession = null;
            }
        }
    }

    /**
     * One script run: options come from the chained setters, progress fields are driven by the
     * controller, and the public fields (finished, exitCode, command, output, fullOutput) are what
     * the callback reads.
     */
    public static class IptablesState {
        private IptablesController.IptablesState.Callback callback = null;
        /**
         * Lets this script reopen the su session after a FAIL instead of failing at once.
         */
        private boolean continueOnFail;
        private boolean useRoot = true;
        /**
         * Position of the command running now; reaches script.size() once the script has run to
         * the end.
         */
        private int commandIndex;
        private boolean noCheck;
        private int retryCount;
        /**
         * String resource for the failure toast; -1 means none, and successMsgRes works the same
         * way for exit 0.
         */
        private int failMsgRes = -1;
        public boolean finished = false;
        private List<String> script;
        private int successMsgRes = -1;
        public int exitCode;
        private int retryExitCode = -1;// 命令以此退出码结束时重试
        public String command;
        /**
         * Output of the current command only, reset on each attempt.
         */
        public StringBuilder fullOutput;
        public StringBuilder output;

        public IptablesState setRetryExitCode(int exitCode) {
            this.retryExitCode = exitCode;
            return this;
        }

        public IptablesState setCallback(IptablesController.IptablesState.Callback callback) {
            this.callback = callback;
            return this;
        }

        public IptablesState setContinueOnFail(boolean yesno) {
            this.continueOnFail = yesno;
            return this;
        }

        /**
         * False runs the script in a plain sh session instead of su.
         */
        public IptablesState setUseRoot(boolean useRoot) {
            this.useRoot = useRoot;
            return this;
        }

        public IptablesState setOutput(boolean save) {
            if (save) {
                this.output = new StringBuilder();
            } else {
                this.output = null;
            }
            return this;
        }

        /**
         * Wraps one command in a one-element script.
         */
        public final void executeCommand(Context context, String command) {
            List<String> list = new ArrayList<>();
            list.add(command);
            executeScript(context, list);
        }

        public final void executeScript(Context context, List<String> script) {
            IptablesController.runScriptAsRoot(context, script, this);
        }

        public abstract static class Callback {
            public abstract void onComplete(IptablesController.IptablesState state);
        }
    }

    public enum IptablesStatus {
        INIT,  //初始化的状态
        READY,  //准备就绪的状态
        BUSY,   //忙碌的状态位
        FAIL;   //失败的状态位
    }
}
