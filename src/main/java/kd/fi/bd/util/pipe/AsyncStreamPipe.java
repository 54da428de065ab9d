/*
 * putToQueue numbers each item from an atomic counter starting at 1 and queues it, then
 * startWorker claims a worker slot by compare-and-set and hands a drain loop to the FI_TEMP pool.
 * Each drain polls until the queue is empty and passes every block to the consumer, which attach
 * must set before the first put. Blocks taken by different workers can finish in any order, so
 * only the sequence number tells the order in which they were queued.
 */
package kd.fi.bd.util.pipe;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.fi.bd.threads.ThreadCategoryEnum;
import kd.fi.bd.util.pipe.datablock.IAsyncStreamDataBlock;

/**
 * A queue drained by at most threadCnt workers on the thread service; each block goes to the attached
 * consumer with its sequence number. Workers start when data is queued and end when the queue is empty.
 */
public class AsyncStreamPipe<T> {
    private static final Log logger = LogFactory.getLog(AsyncStreamPipe.class);

    private final int threadCnt;
    private final Queue<DataBlock<T>> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger workerCnt = new AtomicInteger();
    private final AtomicInteger seq = new AtomicInteger();
    private BiConsumer<Integer, IAsyncStreamDataBlock<T>> consumer;

    public AsyncStreamPipe(int threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void attach(BiConsumer<Integer, IAsyncStreamDataBlock<T>> consumer) {
        this.consumer = consumer;
    }

    public void putToQueue(T data) {
        queue.add(new DataBlock<>(seq.incrementAndGet(), data));
        startWorker();
    }

    private void startWorker() {
        int cnt;
        // The loop retries when another thread changed the count between get and compareAndSet. It
        // stops once threadCnt workers run or nothing is queued, and at most one worker is started
        // per call; a threadCnt of 0 starts none.
        while ((cnt = workerCnt.get()) < threadCnt && !queue.isEmpty()) {
            if (workerCnt.compareAndSet(cnt, cnt + 1)) {
                FIConfigurableThreadService.getInstance().execute(ThreadCategoryEnum.FI_TEMP, () -> {
                    drain();
                    return null;
                });
                return;
            }
        }
    }

    private void drain() {
        try {
            DataBlock<T> block;
            while ((block = queue.poll()) != null) {
                try {
                    consumer.accept(block.seqNumber, block);
                } catch (RuntimeException e) {
                    logger.error("pipe block " + block.seqNumber + " failed", e);
                }
            }
        } finally {
            // The slot is freed before the restart check so that startWorker can claim it again.
            workerCnt.decrementAndGet();
        }
        // a block queued after the last poll but before the count went down
        startWorker();
    }

    private static class DataBlock<T> implements IAsyncStreamDataBlock<T> {
        private final int seqNumber;
        private final T data;

        DataBlock(int seqNumber, T data) {
            this.seqNumber = seqNumber;
            this.data = data;
        }

        public String getGroupId() {
            return "pipe-" + seqNumber;
        }

        public T getData() {
            return data;
        }
    }
}
