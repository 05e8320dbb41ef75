/*
 * Consumer attached through doOnNext that casts each untyped item of the command stream to
 * ProcessQueryResult and passes it to ProcessQueryTask.onResult together with the builder it was
 * made with.
 */
package com.brilanor.appmaster.module.common.root;

/**
 * Doing something when doOnNext is called. 处理每条命令的执行结果
 */
final class ResultAction implements io.reactivex.functions.Consumer {
    private final ProcessQueryTask useCase;
    private final ProcessQueryTask.RootCommandBuilder options;

    private ResultAction(ProcessQueryTask useCase, ProcessQueryTask.RootCommandBuilder options) {
        this.useCase = useCase;
        this.options = options;
    }

    public static io.reactivex.functions.Consumer of(ProcessQueryTask useCase,
            ProcessQueryTask.RootCommandBuilder options) {
        return new ResultAction(useCase, options);
    }

    @Override
    public void accept(Object result) {
        useCase.onResult(options, (ProcessQueryTask.ProcessQueryResult) result);
    }
}
