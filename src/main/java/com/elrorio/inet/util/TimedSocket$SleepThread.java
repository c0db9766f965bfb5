/*
 * Acts as the watchdog for one connection attempt: it waits until the timeout passes, an interrupt
 * arrives or setStop is called, then always tells the socket thread to stop running.
 */
package com.elrorio.inet.util;

/**
 * Waits out the time limit of a {@link TimedSocket$SocketThread} and stops its attempts when it passes.
 */
class TimedSocket$SleepThread extends Thread {
   private final TimedSocket$SocketThread socketThread;
   private final long timeout;
   private boolean stop = false;

   public TimedSocket$SleepThread(TimedSocket$SocketThread socketThread, long timeout) {
      this.socketThread = socketThread;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      long deadline = System.currentTimeMillis() + this.timeout;
      synchronized (this) {
         while (!this.stop) {
            long remaining = deadline - System.currentTimeMillis();
            // With a positive timeout each wait lasts only what is left, e.g. 5000 ms in total
            // woken after 3000 leaves 2000; a timeout of 0 waits until setStop.
            if (this.timeout > 0L && remaining <= 0L) {
               break;
            }
            try {
               this.wait(this.timeout > 0L ? remaining : 0L);
            } catch (InterruptedException e) {
               break;
            }
         }
      }
      this.socketThread.setRunning(false);
   }

   public synchronized void setStop(boolean stop) {
      this.stop = stop;
      this.notifyAll();
   }
}
