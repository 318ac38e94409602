package com.syrorel.mconproject.logReport;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;

/**
 * Use of a custom event.
 */
public class DrawableCalendarEvent extends BaseCalendarEvent {

    private int mDrawableId;

    /**
     * Copy constructor used by copy(). It carries the drawable id along with the base event
     * fields.
     */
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
