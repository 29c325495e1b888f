/*
 * Holds one programme entry: start and end times with ready-made display texts, title,
 * description, group, key and a default grey colour. formatTime turns a timestamp into a short
 * label for these texts.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ProgramTimeInfo {

    public String group;
    public String startText;
    public String endText;
    /**
     * Milliseconds since the epoch; 0 means unset.
     */
    public long startTime;
    public String name;
    public String url;
    public String colorHex;
    public String key;
    public long endTime;

    public ProgramTimeInfo(long startTime, long endTime, String title, String description, String group, String regionId) {
        this.group = "";
        this.startText = null;
        this.endText = null;
        // Six-digit hex colour without a leading #, grey by default.
        this.colorHex = "CCCCCC";
        this.endTime = 0L;
        this.name = "";
        this.url = "";
        this.startTime = startTime;
        // The display texts are computed once here and are not refreshed if the times change
        // later.
        this.startText = formatTime(startTime);
        this.endTime = endTime;
        this.endText = formatTime(endTime);
        this.name = title;
        this.url = description;
        this.group = group;
        this.key = regionId;
    }

    /**
     * Leaves key null and both display texts null.
     */
    public ProgramTimeInfo() {
        this.name = "";
        this.url = "";
        this.group = "";
        this.startText = null;
        this.endText = null;
        this.startTime = 0L;
        this.colorHex = "CCCCCC";
        this.endTime = 0L;
    }

    public static String formatTime(long ts) {
        // Zero or negative times have no label and give null.
        if (ts <= 0) return null;
        long offsetMs = ts - System.currentTimeMillis();
        Date date = new Date(ts);
        Calendar calendar = Calendar.getInstance();
        // Only the day of the month is compared, not month or year.
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(date);
        int eventDay = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat formatter;
        // Past times and times up to 12 hours ahead show only the clock, e.g. "21:30". Times 12 to
        // 24 hours ahead do so only on the same day of the month; otherwise the weekday is added.
        // For example, 18 hours ahead on the next day gives "09:15 (Tue)".
        if (offsetMs <= 24 * 60 * 60 * 1000L && (((offsetMs * 2L) <= (24 * 60 * 60 * 1000L)) || todayDay == eventDay)) {
            formatter = new SimpleDateFormat("HH:mm", Locale.US);
        } else {
            formatter = new SimpleDateFormat("HH:mm (EEE)", Locale.US);
        }
        return formatter.format(date);
    }
}
