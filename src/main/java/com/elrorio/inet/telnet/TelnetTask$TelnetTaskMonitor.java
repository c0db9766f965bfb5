package com.elrorio.inet.telnet;

/**
 * TelnetTaskMonitor is designed to monitor an active TelnetTask.
 * This class is used to perform the custom timeout
 */
class TelnetTask$TelnetTaskMonitor extends Thread {
    final TelnetTask owner;
    /**
     * <p>Constructor for TelnetTask$TelnetTaskMonitor.</p>
     *
     * @param owner the owning task
     * @param task  the task to monitor
     */
    public TelnetTask$TelnetTaskMonitor( TelnetTask owner, TelnetTask task ) {
        super();
        this.owner = owner;
        this.task = task;
    }

    private TelnetTask task = null;

    /**
     * <p>run.</p>
     */
    @Override
    public void run() {
        long totalTime = 0;

        while (task.isRunning()) {
            try {
                // sleeps for one second
                Thread.sleep(1000L);

            } catch (Exception ex) { /* do nothing */ }
            totalTime = totalTime + 1000L;
            // task hasnt timed out check condition again
            if (totalTime >= task.getEndPromptTimeout()) {
                TelnetTask.setTimedOut(task, true);
                // the task state is cancelled
                task.cancel();
                TelnetTask.eventSourceOf(owner).fireTaskTimeout(task);
            }

        }
    }

}
