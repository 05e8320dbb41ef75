package com.brilanor.appmaster.module.common.root.shell;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A shell process (su for root, else sh) that runs queued commands one at a time and reports each
 * command's exit code and output to its listener. A negative exit code means the shell failed:
 * WATCHDOG_EXIT when a command outran the watchdog, SHELL_DIED when the shell ended, and
 * SHELL_EXEC_FAILED when it could not be started.
 */
public class RootShell {

    public static final int WATCHDOG_EXIT = -1;
    public static final int SHELL_DIED = -2;
    public static final int SHELL_EXEC_FAILED = -3;

    public static final Logger logger = new Logger();

    /**
     * A su shell for callers that wait for a script's output; opened on first use.
     */
    public static final Blocking shell = new Blocking();

    public interface OnCommandResultListener {
        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class Logger {
        public void log(String tag, String msg) {
            com.brilanor.appmaster.base.utils.Logger.logDebug(tag, msg);
        }
    }

    public static class Builder {
        private String shell = "sh";
        private boolean wantStderr;
        private int watchdogTimeout;
        private boolean minimalLogging;
        private Handler handler;

        public Builder useSu() {
            shell = "su";
            return this;
        }

        /**
         * Whether the error output is kept with the standard output.
         */
        public Builder setWantStderr(boolean wantStderr) {
            this.wantStderr = wantStderr;
            return this;
        }

        /**
         * Seconds a command may run before the shell is killed; 0 waits for ever.
         */
        public Builder setWatchdogTimeout(int seconds) {
            this.watchdogTimeout = seconds;
            return this;
        }

        public Builder setMinimalLogging(boolean minimalLogging) {
            this.minimalLogging = minimalLogging;
            return this;
        }

        /**
         * Results are posted to this handler. When null, open() takes the opening thread's Looper if
         * it has one, else results are called on the shell's reader thread.
         */
        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Starts the shell; the listener gets exit code 0 once it answers, or a negative code.
         */
        public Session open(OnCommandResultListener listener) {
            // So that no result comes before open() has returned the session to its caller.
            if (handler == null && Looper.myLooper() != null) {
                handler = new Handler(Looper.myLooper());
            }
            return new Session(this, listener);
        }
    }

    private static class Command {
        final String command;
        final int code;
        final OnCommandResultListener listener;

        Command(String command, int code, OnCommandResultListener listener) {
            this.command = command;
            this.code = code;
            this.listener = listener;
        }
    }

    public static class Session {
        private final Builder builder;
        /**
         * The marker is random for each session, so a command's own output is unlikely to hold it
         * and end the command early.
         */
        private final String marker = "--END-" + UUID.randomUUID() + "--";
        private final LinkedList<Command> queue = new LinkedList<>();
        private Process process;
        private OutputStream stdin;
        private boolean running;
        private Command current;
        private List<String> buffer;
        private Integer exitCode;
        private boolean stderrDone;
        private Timer watchdog;
        private TimerTask watchdogTask;

        Session(Builder builder, OnCommandResultListener listener) {
            this.builder = builder;
            try {
                process = new ProcessBuilder(builder.shell).start();
            } catch (IOException e) {
                Debug.log(Debug.LOG_GENERAL, "cannot start " + builder.shell + ": " + e);
                // Without a handler the listener is called before this constructor returns.
                deliver(new Command(null, 0, listener), SHELL_EXEC_FAILED, null);
                return;
            }
            // running must be true before the opening command is queued, or addCommand would
            // answer it with SHELL_DIED.
            running = true;
            stdin = process.getOutputStream();
            // Each stream is drained on its own thread, so neither pipe can fill and stall the
            // shell.
            new StreamReader(process.getInputStream(), false).start();
            new StreamReader(process.getErrorStream(), true).start();
            // A command of no line: only its end markers are sent, and their answer opens the shell.
            addCommand(null, 0, listener);
        }

        public synchronized boolean isOpen() {
            return running;
        }

        public synchronized void addCommand(String command, int code, OnCommandResultListener listener) {
            Command c = new Command(command, code, listener);
            if (!running) {
                // On a shell that is no longer running, the listener gets SHELL_DIED at once and
                // nothing is queued.
                deliver(c, SHELL_DIED, null);
                return;
            }
            queue.add(c);
            sendNext();
        }

        /**
         * Ends the shell after the commands already sent; those still queued get SHELL_DIED.
         */
        public synchronized void close() {
            if (!running) {
                return;
            }
            try {
                // A queued command not yet sent fails later in one of two ways. Either sendNext's
                // write to the closed stdin fails, or the end of stdout kills the session.
                stdin.write("exit\n".getBytes());
                stdin.close();
            } catch (IOException e) {
                kill(SHELL_DIED);
            }
        }

        private void sendNext() {
            // Only one command is in flight at a time. The next one is sent only after onLine has
            // seen both markers of the current one.
            if (current != null || queue.isEmpty() || !running) {
                return;
            }
            final Command c = queue.remove();
            current = c;
            buffer = new ArrayList<>();
            exitCode = null;
            stderrDone = false;
            if (c.command != null && !builder.minimalLogging) {
                Debug.log(Debug.LOG_COMMAND, "[" + builder.shell + "+] " + c.command);
            }
            // The exit code of the command is echoed after it, and a marker on each stream tells
            // that all its output has come.
            String script = (c.command != null ? c.command + "\n" : "")
                    + "echo " + marker + " $?\n" + "echo " + marker + " >&2\n";
            try {
                // For "ls" the script is "ls\necho M $?\necho M >&2\n", where M is the marker.
                // stdout then ends with "M 0" and stderr with "M".
                stdin.write(script.getBytes());
                stdin.flush();
            } catch (IOException e) {
                kill(SHELL_DIED);
                return;
            }
            if (builder.watchdogTimeout > 0) {
                if (watchdog == null) {
                    // The timer thread is a daemon, so it does not keep the process alive. One
                    // timer is made per session and reused for every command.
                    watchdog = new Timer("RootShell watchdog", true);
                }
                watchdogTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (Session.this) {
                            // A task that fires after its command has finished sees a different
                            // current command and does nothing.
                            if (current == c) {
                                Debug.log(Debug.LOG_GENERAL, "watchdog timeout on " + c.command);
                                kill(WATCHDOG_EXIT);
                            }
                        }
                    }
                };
                // Seconds are converted to milliseconds as a long, so a large timeout does not
                // overflow int.
                watchdog.schedule(watchdogTask, builder.watchdogTimeout * 1000L);
            }
        }

        private synchronized void onLine(String line, boolean stderr) {
            if (current == null) {
                return;
            }
            int at = line.indexOf(marker);
            String text = at < 0 ? line : line.substring(0, at);
            // at == 0 is a line that holds only the marker. A marker later in the line follows
            // output that had no trailing newline, and that text is kept. Error lines are kept
            // only with wantStderr.
            if ((at != 0) && (!stderr || builder.wantStderr)) {
                buffer.add(text);
                if (!builder.minimalLogging) {
                    Debug.log(Debug.LOG_OUTPUT, text);
                }
            }
            if (at < 0) {
                return;
            }
            if (stderr) {
                stderrDone = true;
            } else {
                try {
                    // The text after the marker is $?, e.g. "M 127" gives 127. Text that cannot be
                    // parsed counts as exit code 1.
                    exitCode = Integer.parseInt(line.substring(at + marker.length()).trim());
                } catch (NumberFormatException e) {
                    exitCode = 1;
                }
            }
            // The command ends only when both streams' markers have arrived, in either order.
            if (exitCode != null && stderrDone) {
                Command c = current;
                current = null;
                if (watchdogTask != null) {
                    watchdogTask.cancel();
                }
                // This runs under the session lock. Without a handler, the listener runs on this
                // reader thread while the lock is held.
                deliver(c, exitCode, buffer);
                sendNext();
            }
        }

        /**
         * The shell is gone: the running command and all queued ones end with the given code.
         */
        private synchronized void kill(int code) {
            if (!running) {
                return;
            }
            // Cleared first, so a repeated kill returns early and later addCommand calls get
            // SHELL_DIED.
            running = false;
            if (watchdog != null) {
                watchdog.cancel();
            }
            process.destroy();
            if (current != null) {
                deliver(current, code, null);
                current = null;
            }
            while (!queue.isEmpty()) {
                deliver(queue.remove(), code, null);
            }
        }

        private void deliver(final Command c, final int exitCode, final List<String> output) {
            // A null listener drops the result, as with the opening command of a Blocking session.
            if (c.listener == null) {
                return;
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    c.listener.onCommandResult(c.code, exitCode, output);
                }
            };
            if (builder.handler != null) {
                builder.handler.post(call);
            } else {
                call.run();
            }
        }

        private class StreamReader extends Thread {
            private final InputStream in;
            private final boolean stderr;

            StreamReader(InputStream in, boolean stderr) {
                super("RootShell " + (stderr ? "stderr" : "stdout"));
                setDaemon(true);
                this.in = in;
                this.stderr = stderr;
            }

            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        onLine(line, stderr);
                    }
                } catch (IOException e) {
                    // the shell is gone
                }
                if (!stderr) {
                    // Only the end of stdout kills the session; the end of stderr alone does not.
                    kill(SHELL_DIED);
                }
            }
        }
    }

    public static class Blocking {
        private Session session;

        public synchronized boolean isOpen() {
            if (session == null || !session.isOpen()) {
                // Not through open(): the results must not wait for a Looper that execute() blocks.
                session = new Session(new Builder().useSu().setWantStderr(true), null);
            }
            return session.isOpen();
        }

        /**
         * Runs the commands as one script and returns their output, or null when the shell failed.
         */
        @SuppressWarnings("unchecked")
        public List<String> execute(List<String> commands) {
            if (Debug.isSanityChecksEnabled() && Looper.myLooper() != null
                    && Looper.myLooper() == Looper.getMainLooper()) {
                // The check only logs; the call still goes on and blocks.
                Debug.log(Debug.LOG_GENERAL, "execute called from the main thread");
            }
            Session s;
            synchronized (this) {
                // isOpen() starts a new su session when there is none or the old one has died.
                if (!isOpen()) {
                    return null;
                }
                s = session;
            }
            final Object[] result = new Object[1];
            final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // The lines run as a single command, so the exit code is that of the last line.
            s.addCommand(TextUtils.join("\n", commands), 0, new OnCommandResultListener() {
                @Override
                public void onCommandResult(int commandCode, int exitCode, List<String> output) {
                    // Any non-negative exit code returns the output, so a failing command still
                    // gives its lines. Only a shell failure gives null.
                    result[0] = exitCode < 0 ? null : output;
                    done.countDown();
                }
            });
            try {
                // This session has no watchdog, so the wait ends only when the script's markers
                // arrive or the shell dies.
                done.await();
            } catch (InterruptedException e) {
                return null;
            }
            return (List<String>) result[0];
        }
    }
}
