/*
 * Groups a source iterator into consecutive lists of up to bufferSize items, the last one possibly
 * shorter; each next call builds a new list and advances the shared source.
 */
package kd.fi.bd.util.iterators.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Walks a source iterator in lists of at most bufferSize items.
 */
public class BaseBufferedIterator<T> implements Iterator<List<T>> {
    private final Iterator<T> source;
    private final int bufferSize;

    public BaseBufferedIterator(Iterator<T> source, int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public List<T> next() {
        List<T> buffer = new ArrayList<>(bufferSize);
        // With a bufferSize of 0 the lists stay empty and the source never advances, so hasNext
        // stays true.
        while (buffer.size() < bufferSize && source.hasNext()) {
            buffer.add(source.next());
        }
        return buffer;
    }
}
