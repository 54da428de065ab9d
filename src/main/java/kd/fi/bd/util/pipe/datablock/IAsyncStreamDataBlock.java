package kd.fi.bd.util.pipe.datablock;

/**
 * One item queued on an AsyncStreamPipe.
 */
public interface IAsyncStreamDataBlock<T> {
    String getGroupId();

    T getData();
}
