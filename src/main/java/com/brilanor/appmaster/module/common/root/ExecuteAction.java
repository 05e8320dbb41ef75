package com.brilanor.appmaster.module.common.root;

import c.a.d_2;
import c.a.e_2;

/**
 * Execute the commands
 */
final class ExecuteAction implements e_2<ProcessQueryTask.ProcessQueryResult> {
    private final ProcessQueryTask.CommandMapper owner;
    private final String command;
    private final ProcessQueryTask.RootCommandBuilder options;

    private ExecuteAction(ProcessQueryTask.CommandMapper owner, String cmd,
            ProcessQueryTask.RootCommandBuilder options) {
        this.owner = owner;
        this.command = cmd;
        this.options = options;
    }

    public static e_2<ProcessQueryTask.ProcessQueryResult> of(
            ProcessQueryTask.CommandMapper owner,
            String cmd, ProcessQueryTask.RootCommandBuilder options) {
        return new ExecuteAction(owner, cmd, options);
    }

    @Override
    public void a(d_2<ProcessQueryTask.ProcessQueryResult> emitter) {
        // Each instance runs exactly one command. The mapper emits that command's single result
        // and then completes the emitter from the shell callback.
        owner.runCommand(command, options, emitter);
    }
}
