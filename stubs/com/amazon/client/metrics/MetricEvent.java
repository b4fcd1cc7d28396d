// Stand-in for the platform's metrics service, which is not available here.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named counters and timers of one event; a timer adds up the milliseconds between its start and
 * stop calls.
 */
public class MetricEvent {

    private final String program;
    private final String source;
    private final Map<String, Double> counters = new LinkedHashMap<String, Double>();
    private final Map<String, Long> timers = new LinkedHashMap<String, Long>();
    private final Map<String, Long> startedTimers = new LinkedHashMap<String, Long>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void addCounter(String name, double value) {
        Double current = counters.get(name);
        counters.put(name, current == null ? value : current + value);
    }

    public void incrementCounter(String name, double value) {
        addCounter(name, value);
    }

    public synchronized void startTimer(String name) {
        startedTimers.put(name, System.currentTimeMillis());
    }

    public synchronized void stopTimer(String name) {
        Long start = startedTimers.remove(name);
        if (start != null) {
            Long current = timers.get(name);
            long elapsed = System.currentTimeMillis() - start;
            timers.put(name, current == null ? elapsed : current + elapsed);
        }
    }

    @Override
    public synchronized String toString() {
        return program + ":" + source + " counters=" + counters + " timers=" + timers;
    }
}
