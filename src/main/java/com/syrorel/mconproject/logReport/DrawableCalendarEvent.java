/*
 * Calendar event type that adds an image resource id to the agenda library's base event, so
 * DrawableEventRenderer can draw an icon beside it. copy() keeps that id by going through the
 * private copy constructor.
 */
package com.syrorel.mconproject.logReport;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.Calendar;

/**
 * Use of a custom event.
 */
public class DrawableCalendarEvent extends BaseCalendarEvent {

    /**
     * Drawable resource id, read by the renderer.
     */
    private int mDrawableId;

    public DrawableCalendarEvent(String title, String description, String location, int color,
                                 Calendar startTime, Calendar endTime, boolean allDay, int drawableId) {
        super(title, description, location, color, startTime, endTime, allDay);
        mDrawableId = drawableId;
    }

    private DrawableCalendarEvent(DrawableCalendarEvent event) {
        super(event);
        mDrawableId = event.getDrawableId();
    }

    int getDrawableId() {
        return mDrawableId;
    }

    @Override
    public CalendarEvent copy() {
        return new DrawableCalendarEvent(this);
    }
}
