/*
 * Scheduler that runs work on the calling thread. Direct scheduling runs the task at once, or
 * sleeps the caller for the delay first. A Worker puts tasks in a priority queue ordered by due
 * time and then by arrival order. Only the outermost schedule call drains the queue, so a task
 * that schedules more work has it run after itself rather than nested. Delayed tasks are wrapped
 * in SleepingRunnable, which sleeps the draining thread until they are due.
 */
package rx.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executes work on the current thread immediately, queuing up any reentrant
 * calls and executing them after the current execution finished.
 */
public final class TrampolineScheduler extends Scheduler {

    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new Worker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // Blocks the caller for the whole delay; on interrupt it restores the interrupt flag,
        // reports the error to RxJavaPlugins and skips the task.
        try {
            unit.sleep(delay);
            run.run();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(e);
        }

        return EmptyDisposable.INSTANCE;
    }

    /**
     * Queue entry ordered by execTime and then by counter, so tasks due in the same millisecond
     * run in the order they were queued: two entries due at 100 with counters 5 and 3 run counter
     * 3 first.
     */
    static final class TimedRunnable implements Comparable {
        final Runnable block;
        /**
         * Set by the Disposable returned from enqueue; the drain loop skips entries marked this
         * way.
         */
        volatile boolean disposed;
        final long execTime;
        final int counter;

        TimedRunnable(Runnable block, Long execTime, int counter) {
            this.block = block;
            this.execTime = execTime;
            this.counter = counter;
        }

        @Override
        public int compareTo(Object o) {
            TimedRunnable that = (TimedRunnable)o;
            int result = Long.valueOf(execTime).compareTo(Long.valueOf(that.execTime));
            if (result == 0) {
                result = Integer.valueOf(counter).compareTo(that.counter);
            }
            return result;
        }
    }

    /**
     * Delayed task that sleeps on the draining thread until execTime, so every task behind it in
     * the queue waits as well. Worker disposal is checked both before and after the sleep.
     */
    static final class SleepingRunnable implements Runnable {

        private final Runnable action;
        private final Worker worker;
        private final long execTime;

        SleepingRunnable(final Runnable action, final Worker worker, long execTime){
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run(){
            if(worker.disposed){
                return;
            }

            // wait untile execTime arrives
            long time = TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if(execTime > time){
                long delay = execTime - time;
                if(delay > 0){
                    try{
                        Thread.sleep(delay);
                    } catch(InterruptedException e){
                        Thread.currentThread().interrupt();
                        RxJavaPlugins.onError(e);
                        // On interrupt the action is dropped and never runs.
                        return;
                    }
                }
            }

            if(!worker.disposed){
                action.run();
            }
        }
    }

    static final class Worker extends Scheduler.Worker {

        volatile boolean disposed;
        /**
         * Pending tasks; PriorityBlockingQueue orders them with TimedRunnable.compareTo.
         */
        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue<TimedRunnable>();
        /**
         * Count of enqueue calls not yet drained; only the call that raises it from zero runs the
         * drain loop.
         */
        private final AtomicInteger wip = new AtomicInteger();
        /**
         * Increasing sequence that breaks ties between tasks with equal execTime.
         */
        final AtomicInteger counter = new AtomicInteger();

        @Override
        public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {
            // Due time is now plus the delay, e.g. a 2-second delay at time T gives T + 2000 ms.
            long execTime = TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) + unit.toMillis(delayTime);
            return enqueue(new SleepingRunnable(action, this, execTime), execTime);
        }

        @Override
        public Disposable schedule(Runnable action) {
            // An immediate task is due now, so it sorts before any delayed task that falls due
            // later.
            return enqueue(action, TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        final Disposable enqueue(Runnable action, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            final TimedRunnable timedRunnable = new TimedRunnable(action, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            // A task run by the loop below that schedules more work only adds to the queue and
            // bumps wip; the outer loop then picks that work up after the current task returns.
            if (wip.getAndIncrement() == 0) {
                int missed = 1;
                for (;;) {
                    // A worker disposed by a task it ran runs nothing more.
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }
                    final TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        // Subtracts the requests accounted for; a nonzero result means more
                        // enqueues arrived meanwhile, so the loop keeps polling.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    }
                    else if (!polled.disposed) {
                        polled.block.run();
                    }
                }
            }

            // Only calls that did not drain reach this point; their task is still queued, and
            // disposing it marks it skipped and removes it from the queue.
            return Disposables.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    timedRunnable.disposed = true;
                    queue.remove(timedRunnable);
                }
            });
        }

        @Override
        public void dispose() {
            // Further enqueues return EmptyDisposable without queuing, and a running drain loop
            // clears the queue at its next check.
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
