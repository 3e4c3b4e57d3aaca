/*
 * Contract for logging a coded, named event, reading a_2, clearing.
 */
package app.storage;

import m4.a_2;
import m4.c_2;

public interface EventSink {

    void log(long requestedMetricsFlushIntervalMs, c_2.b_2 eventCode, String name);

    a_2 getMetrics();

    void clear();
}
