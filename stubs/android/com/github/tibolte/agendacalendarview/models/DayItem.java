// Stand-in for agendacalendarview's DayItem (library not served here): a day of the agenda. The
// stand-in view has no day cells, so nothing creates one; it exists for CalendarPickerController.
package com.github.tibolte.agendacalendarview.models;

public class DayItem {
}
