/*
 * Drives a buzzer through a GPIO call, playing a beep pattern on a background thread until the
 * repeat count runs out or stopAlarm is called. Each pattern is three long beeps (300 ms on, 100
 * ms off) and two short ones (100 ms on, 100 ms off), then a 2 s pause. The stop flag marks a
 * pattern as playing so that startAlarm will not start a second thread. stopAlarm raises stopping
 * and drops the thread reference, and the thread checks both after each pattern.
 */
package com.hikvision.keyboards.app;

import app.util.CallerLog;

import com.dradavel.hardlibrary.system;

/**
 * 蜂鸣
 */

public class BuzzerAlarm {
    private static BuzzerAlarm instance;
    /**
     * Copied into the runnable's count when a thread is created, so 10 means at most ten patterns
     * per start.
     */
    private int repeateCount = 10;
    /**
     * Raised by stopAlarm and cleared by startAlarm; the thread reads it after each pattern.
     */
    private boolean stopping = false;
    private Thread thread = null;
    /**
     * True while a pattern is playing; startAlarm returns early while it is set.
     */
    private boolean stop = false;

    public static BuzzerAlarm getInstance() {
        if (instance == null)
            instance = new BuzzerAlarm();
        return instance;
    }

    /**
     * Writes 1 to sound and 0 to silence, with the other GPIO arguments unchanged; synchronized so
     * calls from the alarm thread and other callers do not interleave.
     */
    public synchronized void setBuzzer(boolean flag) {
        if (flag) {
            system.sysSetGpio(7, 5, 0, 1);
        } else {
            system.sysSetGpio(7, 5, 0, 0);
        }
    }


    public void startAlarm() {
        if (stop) {
            CallerLog.logInfo("The alarm thread is running!");
            return;
        }

        // Cleared first so an earlier stopAlarm does not end the new run after its first pattern.
        stopping = false;

        // A finished thread cannot be started again, so a new one is created
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                int count = repeateCount;

                @Override
                public void run() {
                    while (count-- > 0) {
                        stop = true;

                        for (int i = 0; i < 3; i++) {
                            setBuzzer(true);
                            try {
                                Thread.sleep(300);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setBuzzer(false);
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        for (int i = 0; i < 2; i++) {
                            setBuzzer(true);
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setBuzzer(false);
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // With no stop request, each pattern takes 1600 ms plus a 2 s pause, so
                        // ten patterns last about 36 s.
                        if (!stopping && thread == Thread.currentThread()) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            stop = false;
                            break;
                        }
                    }
                    stop = false;
                }
            });
            thread.start();
        }
    }

    public void stopAlarm() {
        stopping = true;

        if (thread != null) {
            // The interrupt only cuts the current sleep short, and the exception is caught, so the
            // pattern's remaining steps still play before the check after the pattern ends the
            // loop.
            thread.interrupt();
            CallerLog.logInfo("stop alarm!");
            thread = null;
        }

        // Cleared here so startAlarm can start again at once, even while the old thread finishes
        // its pattern.
        stop = false;
    }

}
