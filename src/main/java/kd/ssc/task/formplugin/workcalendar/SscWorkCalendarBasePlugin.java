package kd.ssc.task.formplugin.workcalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.WorkCalendar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.workcalendar.SscLevelType;
import kd.ssc.task.formplugin.util.SscUtil;

/**
 * The base of the work calendar forms. The form's fields: the current centre (ssccenter, the id of a
 * centre the user may view), the year, the user group (usergroup, none on the centre's form), the marked
 * date (selecteddate) and its day type (singledayset). The stored calendar of a centre and year
 * (ssc_workcalendarsetting) holds the days of the centre, of its user groups and of their users; the form
 * shows the current group's days, or the centre's when it has no group, on the control workcalendarap.
 */
public class SscWorkCalendarBasePlugin extends AbstractFormPlugin {

    private static final String CALENDAR = "ssc_workcalendarsetting";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject data = getModel().getDataEntity();
        // The server's current year. getCurrentYear falls back to the same value when the field is
        // empty.
        data.set("year", Calendar.getInstance().get(Calendar.YEAR));
        // A yyyy-MM-dd string, the shape that parse and markWorkCalendar accept.
        data.set("selecteddate", getSscToday());
        // Permission is checked on this form's own id and app, so each calendar form follows its
        // own menu permission.
        List<Long> ssc = SscUtil.getAllPermSSC(RequestContext.get().getCurrUserId(),
                getView().getFormShowParameter().getFormId(), getView().getFormShowParameter().getAppId());
        // with no permitted centre the centre stays empty: no data permission
        if (!ssc.isEmpty()) {
            // The first permitted centre is the default. It is stored as text, and getDays parses
            // it back with Long.parseLong.
            data.set("ssccenter", String.valueOf(ssc.get(0)));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after afterCreateNewData has put the defaults into the model.
        loadBaseWorkCalendar(getCurrentYear());
        // A null date becomes the text "null", which parse rejects, so nothing is marked.
        markWorkCalendar(getModel().getValue("selecteddate") + "");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Centre and group decide which stored days are shown, so either change redraws the year.
        if ("ssccenter".equals(name) || "usergroup".equals(name)) {
            loadBaseWorkCalendar(getCurrentYear());
        }
        // Runs after the reload, so the mark and its day type come from the same centre and group
        // as the drawn days.
        if ("ssccenter".equals(name) || "usergroup".equals(name) || "selecteddate".equals(name)) {
            markWorkCalendar(getModel().getValue("selecteddate") + "");
        }
    }

    /** The current centre's id, "" when there is none. */
    protected String getCurrentOrgId() {
        Object ssc = getModel().getValue("ssccenter");
        return ssc == null ? "" : String.valueOf(ssc);
    }

    protected int getCurrentYear() {
        Object year = getModel().getValue("year");
        // The year is parsed from its text, so a non-numeric value throws NumberFormatException.
        return year == null ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(String.valueOf(year));
    }

    protected String getCurrentUserId() {
        return String.valueOf(RequestContext.get().getCurrUserId());
    }

    /** The current user group's id, "" when there is none. */
    protected String getCurrentGroup() {
        Object group = getModel().getValue("usergroup");
        return group == null ? "" : String.valueOf(group);
    }

    /** Today (yyyy-MM-dd). */
    protected String getSscToday() {
        // A new formatter on each call, in the server's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Draws the stored days of the year on the calendar control (none stored: the year empty).
     * @return false when none are stored
     */
    protected boolean loadBaseWorkCalendar(int year) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A TreeMap keyed by yyyy-MM-dd text keeps the days in date order. A date stored twice
        // keeps the type of the last row.
        Map<String, String> dayTypes = new TreeMap<>();
        for (DynamicObject day : getDays(year, null)) {
            dayTypes.put(format.format(day.getDate("date")), day.getString("datetype"));
        }
        WorkCalendar workCalendar = getControl("workcalendarap");
        // The year and today are set even with no stored days, so the empty year is shown instead
        // of the previous one.
        workCalendar.setYear(year);
        workCalendar.setToday(getSscToday());
        workCalendar.setData(dayTypes);
        return !dayTypes.isEmpty();
    }

    /**
     * Marks the date (yyyy-MM-dd; any other text, such as "null", marks none) and shows its stored day type.
     */
    protected void markWorkCalendar(String selectedDate) {
        Date date = parse(selectedDate);
        // With no centre, nothing is marked and singledayset keeps its previous value.
        if (date == null || getCurrentOrgId().isEmpty()) {
            return;
        }
        WorkCalendar workCalendar = getControl("workcalendarap");
        workCalendar.setSelectedDate(selectedDate);
        // The year comes from the date itself, not from the year field.
        DynamicObjectCollection days = getDays(Integer.parseInt(selectedDate.substring(0, 4)), date);
        // A date with no stored day clears singledayset. With several rows, the first row's type
        // is used.
        getModel().setValue("singledayset", days.isEmpty() ? null : days.get(0).getString("datetype"));
    }

    /**
     * Stores the day type the user gave the marked date in the stored day of the form's level.
     */
    protected void savePersonalizedData() {
        String selectedDate = getModel().getValue("selecteddate") + "";
        Object dayType = getModel().getValue("singledayset");
        Date date = parse(selectedDate);
        // Nothing is stored without a valid date, a chosen day type and a centre.
        if (date == null || dayType == null || getCurrentOrgId().isEmpty()) {
            return;
        }
        DynamicObjectCollection days = getDays(Integer.parseInt(selectedDate.substring(0, 4)), date);
        // Only days already stored are changed. A date with no stored day is not created here.
        if (days.isEmpty()) {
            return;
        }
        // The query row's id is the calendar header, so the whole calendar is loaded to change one
        // entry.
        DynamicObject calendar = BusinessDataServiceHelper.loadSingle(days.get(0).get("id"), CALENDAR);
        for (DynamicObject day : calendar.getDynamicObjectCollection("dateentry")) {
            // entryid picks the single entry to change. All other days are saved as loaded.
            if (day.getLong("id") == days.get(0).getLong("entryid")) {
                day.set("datetype", String.valueOf(dayType));
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{calendar});
    }

    /** The stored days of the year (of the one date, when given) at the form's level. */
    private DynamicObjectCollection getDays(int year, Date date) {
        String org = getCurrentOrgId();
        if (org.isEmpty()) {
            // With no centre, an empty collection is returned and no query runs.
            return new DynamicObjectCollection();
        }
        String group = getCurrentGroup();
        QFilter filter = new QFilter("ssccenter", "=", Long.parseLong(org)).and(new QFilter("year", "=", year));
        // Without a group, only centre-level days count. With a group, only that group's
        // group-level days count, and user-level days never do.
        if (group.isEmpty()) {
            filter.and(new QFilter("dateentry.level", "=", SscLevelType.SSCCENTER.getValue()));
        } else {
            filter.and(new QFilter("dateentry.level", "=", SscLevelType.GROUP.getValue()))
                    .and(new QFilter("dateentry.usergroup", "=", Long.parseLong(group)));
        }
        if (date != null) {
            // Matches the exact date as parsed, which is midnight in the server's zone.
            filter.and(new QFilter("dateentry.date", "=", date));
        }
        // The aliases entryid, date and datetype are the names the callers read.
        return QueryServiceHelper.query(CALENDAR, "id, dateentry.id entryid, dateentry.date date, dateentry.datetype datetype",
                new QFilter[]{filter});
    }

    private static Date parse(String date) {
        try {
            // The shape check turns text such as "null" into null before any parsing.
            return date.matches("\\d{4}-\\d{2}-\\d{2}") ? new SimpleDateFormat("yyyy-MM-dd").parse(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
