/*
 * Holds ScheduledEvent objects in a list kept sorted by their time, and keeps a running nanosecond
 * clock that getScheduledEvents advances by each delta it is given.
 */
package com.garvomex.adhd.monitor;

import java.util.Collections;
import java.util.LinkedList;

public class ScheduleManager
{
    private LinkedList<ScheduledEvent> events;

    private long nanotime;

    public ScheduleManager()
    {
        events  = new LinkedList<ScheduledEvent>();
        nanotime = 0;
    }

    public boolean insertEvent(ScheduledEvent event)
    {
        events.add(event);
        // Resorting after each add keeps the earliest event at the head for peek.
        Collections.sort(events);
        return(true);
    }

    public LinkedList<ScheduledEvent> getScheduledEvents(long nanoDelta)
    {
        LinkedList<ScheduledEvent> returnEvents  = null;

        nanotime += nanoDelta;
        ScheduledEvent event = events.peek();

        return(returnEvents);
    }
}
