package kd.fi.bd.threads;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Runs tasks on daemon threads, one pool per category, each task under the request context of the
 * caller that handed it over.
 */
public class FIConfigurableThreadService {
    private static final Log logger = LogFactory.getLog(FIConfigurableThreadService.class);
    private static final FIConfigurableThreadService instance = new FIConfigurableThreadService();

    private final Map<ThreadCategoryEnum, ExecutorService> pools = new ConcurrentHashMap<>();
    /**
     * Tasks handed over and not yet finished, guarded by this.
     */
    private int runningCnt;

    public static FIConfigurableThreadService getInstance() {
        return instance;
    }

    public <T> Future<T> submit(ThreadCategoryEnum category, Callable<T> task) {
        RequestContext ctx = RequestContext.get();
        synchronized (this) {
            runningCnt++;
        }
        return pools.computeIfAbsent(category, c -> Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "fi-" + c.name());
            thread.setDaemon(true);
            return thread;
        })).submit(() -> {
            RequestContext.set(ctx);
            try {
                return task.call();
            } finally {
                synchronized (this) {
                    if (--runningCnt == 0) {
                        notifyAll();
                    }
                }
            }
        });
    }

    /**
     * Like submit, for tasks nobody waits on: a failure is logged.
     */
    public void execute(ThreadCategoryEnum category, Callable<?> task) {
        submit(category, () -> {
            try {
                return task.call();
            } catch (Exception e) {
                logger.error("task failed", e);
                throw e;
            }
        });
    }

    /**
     * Waits until every task handed over, and every task those handed over in turn, has finished.
     */
    public synchronized void waitForAllTasksDone() throws InterruptedException {
        while (runningCnt > 0) {
            wait();
        }
    }
}
