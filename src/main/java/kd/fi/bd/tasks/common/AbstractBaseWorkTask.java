package kd.fi.bd.tasks.common;

import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A task with an id and a group id that keeps the request context it was created under.
 */
public abstract class AbstractBaseWorkTask<I, G, R> implements Callable<R> {
    private static final Log logger = LogFactory.getLog(AbstractBaseWorkTask.class);

    protected final I taskId;
    protected final G groupId;
    private final RequestContext requestContext = RequestContext.get();

    protected AbstractBaseWorkTask(I taskId, G groupId) {
        this.taskId = taskId;
        this.groupId = groupId;
    }

    protected abstract R doTaskJob();

    @Override
    public R call() throws Exception {
        long start = System.currentTimeMillis();
        R result = doTaskJob();
        logger.info("{} {} done in {}(ms)", getClass().getSimpleName(), taskId, System.currentTimeMillis() - start);
        return result;
    }

    /**
     * Puts the task's request context on the current thread.
     */
    public void refreshRequestContext() {
        if (requestContext != null) {
            RequestContext.set(requestContext);
        }
    }
}
