// Stand-in for the host platform: the work calendar control; it shows the year drawn with its days' types
// and the date marked on it.
package kd.bos.form.control;

import java.util.Collections;
import java.util.Map;

public class WorkCalendar extends Control {
    private int year;
    private String today;

    public void setYear(int year) {
        this.year = year;
    }

    public void setToday(String today) {
        this.today = today;
    }

    /** Draws the year with no day types. */
    public void setData() {
        setData(Collections.emptyMap());
    }

    /** Draws the year; {@code dayTypes}: date (yyyy-MM-dd) -> date type. */
    public void setData(Map<String, String> dayTypes) {
        show(getKey() + ": " + year + ", today " + today + ", days " + dayTypes);
    }

    public void setSelectedDate(String date) {
        show(getKey() + ": marked " + date);
    }
}
