// Stand-in for agendacalendarview's BaseCalendarEvent (library not served here): keeps an event's
// fields. Its text form starts "BaseCalendarEvent{allDay=..., start <Date.toString()>, ...": the
// second comma-separated field is " start EEE MMM dd HH:mm:ss zzz yyyy", whose fifth space-separated
// token is the two-digit day, which is how MotorLog and MotorLogGraph cut the day out of it.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public class BaseCalendarEvent implements CalendarEvent {

    private final String title;
    private final String description;
    private final String location;
    private final int color;
    private final Calendar startTime;
    private final Calendar endTime;
    private final boolean allDay;

    public BaseCalendarEvent(String title, String description, String location, int color,
                             Calendar startTime, Calendar endTime, boolean allDay) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.color = color;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
    }

    public BaseCalendarEvent(BaseCalendarEvent event) {
        this(event.title, event.description, event.location, event.color, event.startTime, event.endTime,
                event.allDay);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public int getColor() {
        return color;
    }

    @Override
    public Calendar getStartTime() {
        return startTime;
    }

    @Override
    public CalendarEvent copy() {
        return new BaseCalendarEvent(this);
    }

    @Override
    public String toString() {
        return "BaseCalendarEvent{allDay=" + allDay + ", start " + startTime.getTime() + ", end " + endTime.getTime()
                + ", title=" + title + ", description=" + description + ", location=" + location
                + ", color=" + color + "}";
    }
}
