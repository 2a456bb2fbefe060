package app.util;

/**
 * Hands out row ids in sequence from start; contains tells whether an id came from here.
 */
public final class PendingRequest {
    public final long start;
    public long current;

    public PendingRequest(long start) {
        this.start = start;
        this.current = start;
    }

    public int next() {
        return (int) nextId();
    }

    public long nextId() {
        return current++;
    }

    public boolean contains(long id) {
        return id >= start && id < current;
    }
}
