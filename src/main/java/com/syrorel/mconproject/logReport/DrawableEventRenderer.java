/*
 * Fills one row of the agenda list for a DrawableCalendarEvent. It looks up the image, title and
 * location views in the row layout, then sets the event's drawable, title, location and background
 * color. The location row is hidden when the location is empty. An entry whose title matches the
 * no-events string keeps a black title, and all others get the theme text color.
 */
package com.syrorel.mconproject.logReport;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.syrorel.mconproject.R;

/**
 * Custom event renderer for a DrawableCalendarEvent.
 */
public class DrawableEventRenderer extends EventRenderer<DrawableCalendarEvent> {

    @Override
    public void render(View view, DrawableCalendarEvent event) {
        ImageView drawableView = view.findViewById(R.id.view_agenda_event_image);
        TextView title = view.findViewById(R.id.view_agenda_event_title);
        TextView location = view.findViewById(R.id.view_agenda_event_location);
        LinearLayout descriptionContainer = view.findViewById(R.id.view_agenda_event_description_container);
        LinearLayout locationContainer = view.findViewById(R.id.view_agenda_event_location_container);

        descriptionContainer.setVisibility(View.VISIBLE);
        drawableView.setImageDrawable(view.getContext().getResources().getDrawable(event.getDrawableId()));
        // This black is only a starting value; the branch below decides the final title color.
        title.setTextColor(view.getResources().getColor(android.R.color.black));
        title.setText(event.getTitle());
        location.setText(event.getLocation());

        // An empty location hides the whole location row, and a null location would throw here.
        if (event.getLocation().length() > 0) {
            locationContainer.setVisibility(View.VISIBLE);
            location.setText(event.getLocation());
        } else {
            locationContainer.setVisibility(View.GONE);
        }

        if (event.getTitle().equals(view.getResources().getString(R.string.agenda_event_no_events))) {
            title.setTextColor(view.getResources().getColor(android.R.color.black));
        }else{

            title.setTextColor(view.getResources().getColor(R.color.theme_text_icons));
        }
        descriptionContainer.setBackgroundColor(event.getColor());
        location.setTextColor(view.getResources().getColor(R.color.theme_text_icons));
    }

    @Override
    public Class<DrawableCalendarEvent> getRenderType() {
        return DrawableCalendarEvent.class;
    }

    /**
     * Layout whose views render looks up by id.
     */
    @Override
    public int getEventLayout() {
        return R.layout.view_agenda_drawable_event;
    }
}
