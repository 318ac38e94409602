// Stand-in for agendacalendarview's EventRenderer (library not served here): fills an agenda row,
// inflated from getEventLayout(), for events of type getRenderType().
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

public abstract class EventRenderer<T extends CalendarEvent> {

    public abstract void render(View view, T event);

    public abstract int getEventLayout();

    public abstract Class<T> getRenderType();
}
