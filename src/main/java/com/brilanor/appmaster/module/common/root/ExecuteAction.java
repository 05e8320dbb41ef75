/*
 * Body of the one-item Flowable built for each command: on subscription it passes the command, the
 * builder options and the emitter to the owning CommandMapper. That mapper's runCommand queues the
 * command in IptablesController and later emits its result and completes from the completion
 * callback.
 */
package com.brilanor.appmaster.module.common.root;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Execute the commands
 */
final class ExecuteAction implements FlowableOnSubscribe<ProcessQueryTask.ProcessQueryResult> {
    private final ProcessQueryTask.CommandMapper owner;
    private final String command;
    private final ProcessQueryTask.RootCommandBuilder options;

    private ExecuteAction(ProcessQueryTask.CommandMapper owner, String cmd,
            ProcessQueryTask.RootCommandBuilder options) {
        this.owner = owner;
        this.command = cmd;
        this.options = options;
    }

    public static FlowableOnSubscribe<ProcessQueryTask.ProcessQueryResult> of(
            ProcessQueryTask.CommandMapper owner,
            String cmd, ProcessQueryTask.RootCommandBuilder options) {
        return new ExecuteAction(owner, cmd, options);
    }

    @Override
    public void subscribe(FlowableEmitter<ProcessQueryTask.ProcessQueryResult> emitter) {
        owner.runCommand(command, options, emitter);
    }
}
