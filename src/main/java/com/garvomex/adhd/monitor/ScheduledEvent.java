/*
 * Base for timed survey, image or sound events, ordered by their nanosecond time so that
 * collections of them sort earliest first.
 */
package com.garvomex.adhd.monitor;

public abstract class ScheduledEvent implements Comparable<ScheduledEvent>
{
    public enum TYPE
    {
        SURVEY,
        IMAGE,
        SOUND,
    }

    private long nanotime;

    private TYPE type;

    public abstract boolean isFinished();

    public abstract boolean isRunning();

    public abstract void run();

    @Override
    public int compareTo(ScheduledEvent event)
    {
        return(nanotime > event.nanotime ? 1 : nanotime == event.nanotime ? 0 : -1);
    }

}
