/*
 * Keeps stopwatches as two parallel lists of names and start times, addressed by index. create
 * starts one meter per given name, getMeterIndexAndResetTime finds or adds a meter and restarts
 * it, and getTimeCost or getAndReset read the elapsed milliseconds. The enabled flag only gates
 * outputTimeLog; the meters run whether it is set or not.
 */
package kd.fi.bd.util.timemeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Named stopwatches (milliseconds) and a log output that can be switched off.
 */
public class TimeCostMeter {
    private final boolean enabled;
    private final BiConsumer<String, Object[]> logOutput;
    private final List<String> names;
    private final List<Long> startTimes;

    private TimeCostMeter(boolean enabled, BiConsumer<String, Object[]> logOutput, String... meterNames) {
        this.enabled = enabled;
        this.logOutput = logOutput;
        this.names = new ArrayList<>(Arrays.asList(meterNames));
        // All initial meters share one start time, read once.
        this.startTimes = new ArrayList<>(Collections.nCopies(meterNames.length, System.currentTimeMillis()));
    }

    public static TimeCostMeter create(boolean enabled, BiConsumer<String, Object[]> logOutput, String... meterNames) {
        return new TimeCostMeter(enabled, logOutput, meterNames);
    }

    /**
     * The index of the named meter (added when new), restarted.
     */
    public int getMeterIndexAndResetTime(String meterName) {
        // indexOf finds the first equal name, so if create got a name twice, the later copy is
        // never found by name.
        int index = names.indexOf(meterName);
        if (index < 0) {
            names.add(meterName);
            startTimes.add(System.currentTimeMillis());
            return names.size() - 1;
        }
        startTimes.set(index, System.currentTimeMillis());
        return index;
    }

    public long getTimeCost(int index) {
        return System.currentTimeMillis() - startTimes.get(index);
    }

    public long getAndReset(int index) {
        // For a meter started at 1000 and read at 1250 this returns 250, and the next reading
        // counts from a fresh time taken just after.
        long cost = getTimeCost(index);
        startTimes.set(index, System.currentTimeMillis());
        return cost;
    }

    public void outputTimeLog(String template, Object... params) {
        if (enabled) {
            logOutput.accept(template, params);
        }
    }
}
