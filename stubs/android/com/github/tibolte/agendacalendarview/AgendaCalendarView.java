// Stand-in for agendacalendarview's AgendaCalendarView (library not served here): lists the events it
// is given, one row each in start-time order (all of them: no day range paging, no calendar drawn).
// A row is filled by the first added EventRenderer whose type the event is, else it is a plain text
// row (day, title, location). Tapping a row calls CalendarPickerController.onEventSelected(event).
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AgendaCalendarView extends ScrollView {

    private final LinearLayout rows;
    private final List<EventRenderer<?>> renderers = new ArrayList<>();
    private List<CalendarEvent> events = new ArrayList<>();
    private Locale locale = Locale.getDefault();
    private CalendarPickerController controller;

    public AgendaCalendarView(Context context) {
        this(context, null);
    }

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale,
                     CalendarPickerController calendarPickerController) {
        events = new ArrayList<>(eventList);
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                return a.getStartTime().compareTo(b.getStartTime());
            }
        });
        this.locale = locale;
        // Of the controller's three callbacks, only onEventSelected is ever called in this stub;
        // the library also calls onDaySelected when a day of its calendar is tapped and
        // onScrollToDate as its agenda scrolls.
        controller = calendarPickerController;
        showEvents();
    }

    public void addEventRenderer(EventRenderer<?> renderer) {
        renderers.add(renderer);
        showEvents();
    }

    private void showEvents() {
        rows.removeAllViews();
        if (events.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText("No events");
            rows.addView(empty);
        }
        SimpleDateFormat day = new SimpleDateFormat("EEE dd MMM yyyy", locale);
        for (final CalendarEvent event : events) {
            View row = null;
            for (EventRenderer<?> renderer : renderers) {
                if (renderer.getRenderType().isInstance(event)) {
                    row = LayoutInflater.from(getContext()).inflate(renderer.getEventLayout(), rows, false);
                    render(renderer, row, event);
                    break;
                }
            }
            if (row == null) {
                TextView text = new TextView(getContext());
                text.setPadding(16, 16, 16, 16);
                text.setText(day.format(event.getStartTime().getTime()) + "  " + event.getTitle() + "  "
                        + event.getLocation());
                row = text;
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller != null) {
                        controller.onEventSelected(event);
                    }
                }
            });
            rows.addView(row);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render(EventRenderer renderer, View row, CalendarEvent event) {
        renderer.render(row, event);
    }
}
