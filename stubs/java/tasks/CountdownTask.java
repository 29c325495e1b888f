// Stand-in for the outside task library: a task that completes when its pending count reaches zero.
package tasks;

public class CountdownTask {
    public final Object lock = new Object();
    public boolean finished;
    public long pending;

    public void fail(Exception e) {
        finished = true;
    }

    public void complete() {
        finished = true;
    }
}
