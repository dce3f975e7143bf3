/*
 * STAND-IN for com.master.booster.apptask.StatsManager, the client of an analytics service that is not available.
 * It does no network work: record(int) only keeps the recorded event ids in memory
 * (CpuCoolActivity records event 10 when a CPU cool finishes).
 */
package com.master.booster.apptask;

import java.util.ArrayList;
import java.util.List;

public class StatsManager {

    private static StatsManager instance;

    private final List<Integer> events = new ArrayList<>();

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public synchronized void record(int eventId) {
        events.add(eventId);
    }
}
