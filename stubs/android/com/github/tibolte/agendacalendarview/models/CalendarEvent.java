// Stand-in for agendacalendarview's CalendarEvent (library not served here): an event of the agenda.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public interface CalendarEvent {

    String getTitle();

    String getLocation();

    Calendar getStartTime();

    CalendarEvent copy();
}
