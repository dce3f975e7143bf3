/*
 * STAND-IN for com.master.booster.apptask.StatsManager, the client of an analytics service that is not available.
 * It does no network work and keeps nothing: record(int) does nothing
 * (CpuCoolActivity records event 10 when a CPU cool finishes).
 */
package com.master.booster.apptask;

public class StatsManager {

    private static StatsManager instance;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void record(int eventId) {
    }
}
