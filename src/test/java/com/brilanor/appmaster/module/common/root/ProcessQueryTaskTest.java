/*
 * Tests ProcessQueryTask and IptablesController running commands through su, using the Device
 * helpers setRooted, suLog and waitFor. setRooted sets the rooted state each case needs, and suLog
 * yields text whose growth shows which commands reached su. run executes a builder's commands
 * without the loading dialog, collecting each result through a DefaultSubscriber and pumping the
 * main looper until onComplete, or failing after 15 seconds. The cases cover exit codes and
 * output, retainLog, the no-root dialog against the failure toast when the shell ends, the dialog
 * closing on dispose, and how scripts queued behind a dead shell end.
 */
package com.brilanor.appmaster.module.common.root;

import static com.brilanor.appmaster.Device.setRooted;
import static com.brilanor.appmaster.Device.suLog;
import static com.brilanor.appmaster.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessQueryTaskTest {

    /**
     * JUnit builds a new test instance per method, so each test gets a fresh MainActivity.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Runs the builder's commands through su and returns the results once all have come. */
    private List<ProcessQueryTask.ProcessQueryResult> run(ProcessQueryTask.RootCommandBuilder builder)
            throws Exception {
        final List<ProcessQueryTask.ProcessQueryResult> results = new ArrayList<>();
        // Held in an array so the anonymous subscriber can set it.
        final boolean[] done = new boolean[1];
        new ProcessQueryTask().execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onNext(ProcessQueryTask.ProcessQueryResult result) {
                // The super calls keep DefaultSubscriber's own handling before recording.
                super.onNext(result);
                results.add(result);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                done[0] = true;
            }
        }, builder.setShowDialog(false));
        // Each pass idles the main looper so anything posted to it runs, then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 15000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("commands finished", done[0]);
        return results;
    }

    @Test
    public void runsEachCommandThroughSuAndReportsItsExitCodeAndOutput() throws Exception {
        setRooted(true);
        // Remembers the log's length so only this run's entries are checked.
        int logged = suLog().length();
        List<ProcessQueryTask.ProcessQueryResult> results = run(ProcessQueryTask.RootCommandBuilder
                .of(activity).setCommands(Arrays.asList("pm enable com.example.app", "echo ready",
                        "pm disable com.example.sufail")).setRetainLog(true));

        // One result per command; commandCount is the 1-based position, so the second result has 2
        // and the third 3.
        assertEquals(3, results.size());
        assertEquals("echo ready", results.get(1).command);
        assertEquals(2, results.get(1).commandCount);
        assertEquals(0, results.get(1).state.exitCode);
        assertEquals("ready\n", results.get(1).state.output.toString());
        // su ran the first and last commands; the last failed with exit code 1.
        assertEquals(0, results.get(0).state.exitCode);
        assertEquals(3, results.get(2).commandCount);
        assertEquals(1, results.get(2).state.exitCode);
        // The two pm commands sit next to each other in su's log, with no "echo ready" between
        // them.
        assertTrue(suLog().substring(logged)
                .contains("pm enable com.example.app\npm disable com.example.sufail\n"));

        // Without retainLog no output is kept.
        results = run(ProcessQueryTask.RootCommandBuilder.of(activity).setCommand("pm enable com.example.app"));
        assertEquals(0, results.get(0).state.exitCode);
        // Without setRetainLog(true) the output is null even though the command succeeded.
        assertNull(results.get(0).state.output);
    }

    @Test
    public void aFailedShellAsksForRootOnAnUnrootedPhoneAndTellsOfTheFailureOnARootedOne() throws Exception {
        // "exit" ends the su shell, as a refused su does, so the command gets a negative code.
        setRooted(false);
        // Unrooted: the ended shell gives a negative code and a dialog showing the message set on
        // the builder.
        List<ProcessQueryTask.ProcessQueryResult> results = run(ProcessQueryTask.RootCommandBuilder
                .of(activity).setCommand("exit").setMessage(R.string.appmrg_delete_systemapp_noroot_message));
        assertTrue(results.get(0).state.exitCode < 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(),
                activity.getString(R.string.appmrg_delete_systemapp_noroot_message)));

        setRooted(true);
        // Rooted: the same failure gives the askfor_root_fail toast instead.
        results = run(ProcessQueryTask.RootCommandBuilder.of(activity).setCommand("exit"));
        assertTrue(results.get(0).state.exitCode < 0);
        assertEquals(activity.getString(R.string.askfor_root_fail), ShadowToast.getTextOfLatestToast());

        // The next command opens a new su shell.
        results = run(ProcessQueryTask.RootCommandBuilder.of(activity).setCommand("pm enable com.example.app"));
        assertEquals(0, results.get(0).state.exitCode);
    }

    @Test
    public void disposingWhileTheCommandsRunClosesTheLoadingDialog() {
        ProcessQueryTask task = new ProcessQueryTask();
        // setShowDialog is not called, so the loading dialog shows as soon as execute starts.
        task.execute(DefaultSubscriber.create(), ProcessQueryTask.RootCommandBuilder.of(activity)
                .setCommand("pm enable com.example.app"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Disposing before the command ends must close that dialog.
        task.dispose();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scriptsQueuedBehindAShellThatDiedEndWithMinusOneAndOneSubmittedMeanwhileRuns() {
        setRooted(true);
        // Synchronized because the callbacks may arrive off the test thread.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final IptablesController.IptablesState again = new IptablesController.IptablesState()
                .setContinueOnFail(true).setCallback(new IptablesController.IptablesState.Callback() {
                    @Override
                    public void onComplete(IptablesController.IptablesState state) {
                        heard.add("again " + state.exitCode);
                    }
                });
        // On the root queue, as the app submits: "exit" ends the shell while the other two wait,
        // and the last one's callback submits again.
        TaskScheduler.schedule(1, () -> {
            // Three scripts submitted back to back; as the expected list shows, the two behind
            // "exit" end with -1 while "exit" itself gets -2.
            for (final String command : new String[]{"exit", "echo one", "echo two"}) {
                new IptablesController.IptablesState().setContinueOnFail(true)
                        .setCallback(new IptablesController.IptablesState.Callback() {
                            @Override
                            public void onComplete(IptablesController.IptablesState state) {
                                heard.add(command + " " + state.exitCode);
                                if (command.equals("echo two")) {
                                    // Submitted from inside a completion callback, after the shell
                                    // died; it runs in a new shell and gets 0.
                                    again.executeCommand(activity, "pm enable com.example.app");
                                }
                            }
                        }).executeCommand(activity, command);
            }
        });
        waitFor(() -> heard.size() == 4);
        // Expected order and codes: exit -2, echo one -1, echo two -1, then again 0.
        assertEquals(Arrays.asList("exit -2", "echo one -1", "echo two -1", "again 0"), heard);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search of the view tree for a TextView whose text equals the given string
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
