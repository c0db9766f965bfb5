package com.elrorio.inet.telnet;

class TelnetTask$TelnetTaskActiveMonitor extends Thread {
    final TelnetTask owner;
    /**
     * <p>Constructor for TelnetTask$TelnetTaskActiveMonitor.</p>
     *
     * @param owner the owning task
     * @param task  the task to monitor
     */
    public TelnetTask$TelnetTaskActiveMonitor( TelnetTask owner, TelnetTask task ) {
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
        while (task != null && task.isActive()) {
            try {
                // sleeps for one second
                Thread.sleep(1000L);

            } catch (Exception ex) {
                /* do nothing */
            }
            totalTime = totalTime + 1000L;
            // task hasnt timed out check condition again
            if (totalTime >= task.getStartPromptTimeout()) {
                try {
                    TelnetTask.setTimedOut(task, true);
                    // the task state is cancelled
                    task.cancel();
                    TelnetTask.eventSourceOf(owner).fireTaskTimeout(task);
                } catch (NullPointerException ex) { /* if the task was deleted between tests */ }
            }
        }
    }

}
