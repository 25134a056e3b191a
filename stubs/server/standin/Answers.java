/*
 * Stand-in for the railway servers' answers: not the real services. Each method computes the answer
 * of one endpoint, in the shape the app parses, from the request, RailData and the clock.
 */
package standin;

import static standin.RailData.D_MON_Y;
import static standin.RailData.DMY;
import static standin.RailData.HM;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.RailData.Booking;
import standin.RailData.Stop;
import standin.RailData.Train;

/**
 * Every endpoint answer is built as text with StringBuilder: JSON by hand through obj and s, HTML
 * through row, cells and esc. The class has only static members and a private constructor, so it
 * is never instantiated.
 */
final class Answers {

    /**
     * Carries an HTTP-style status with the message. train() gives 404 for an unknown number,
     * date() and check() give 400, and mntes gives 404 for an unknown enquiry. Only seat catches
     * it and turns it into a JSON errorMessage; the other methods let it pass to their caller.
     */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Both formatters use English so month abbreviations do not follow the default locale.
     */
    private static final DateTimeFormatter HM_D_MON = DateTimeFormatter.ofPattern("HH:mm dd-MMM", Locale.ENGLISH);
    private static final DateTimeFormatter D_MON_Y_HM = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

    /** newtrainschedule?trainNum= : running days, coach order and the stops. */
    static String schedule(Map<String, String> q) {
        // A missing or unknown trainNum throws Fail 404 before anything is written.
        Train t = train(q.get("trainNum"));
        // Each space in the coach list becomes three spaces.
        StringBuilder b = new StringBuilder("{\"daysRunning\":").append(s("Runs On: " + RailData.dayNames(t.days)))
                .append(",\"coachPosition\":").append(s(t.coaches.replace(" ", "   "))).append(",\"scheduleData\":[");
        for (Stop st : t.stops) {
            // The first stop has no arrival (arr < 0) and the last no departure (dep < 0); these
            // are sent as the words Source and Destination. avgDelay is sent as text with " min"
            // after the number.
            obj(b, "stationName", st.name(), "arrivalTime", st.arr < 0 ? "Source" : hm(st.arr),
                    "departureTime", st.dep < 0 ? "Destination" : hm(st.dep), "distance", st.km,
                    "avgDelay", RailData.avgDelay(t, st.index) + " min", "platform", st.pf, "day", st.day());
        }
        return b.append("]}").toString();
    }

    /** findtrains?fromStation=&toStation= : trains stopping at both in that order, times, days and fares between them. */
    static String findTrains(Map<String, String> q) {
        // Station codes are trimmed and upper-cased; a null parameter is turned into an empty code
        // rather than throwing.
        String from = upper(q.get("fromStation")), to = upper(q.get("toStation"));
        List<Train> found = new ArrayList<>();
        for (Train t : RailData.TRAINS.values()) {
            Stop a = t.stop(from), z = t.stop(to);
            // A train qualifies only when it stops at both stations and reaches the origin first,
            // so the same train running the other way is excluded.
            if (a != null && z != null && a.index < z.index) {
                found.add(t);
            }
        }
        // Sorts by the clock time of departure from the origin. dep counts minutes from the
        // train's start, so 1800 (06:00 next day) sorts as 360.
        found.sort(Comparator.comparingInt(t -> t.stop(from).dep % 1440));
        StringBuilder b = new StringBuilder("{\"trainData\":[");
        for (Train t : found) {
            Stop a = t.stop(from), z = t.stop(to);
            // minutes is the journey time and km the distance between the two stops; shift is how
            // many days after its start the train leaves the origin.
            int minutes = z.arr - a.dep, km = z.km - a.km, shift = a.dep / 1440;
            StringBuilder days = new StringBuilder();
            // Rotates the train's seven running-day flags so they refer to the day it leaves the
            // origin. With shift 1, position 0 takes flag 6 and position 3 takes flag 2; the
            // double modulo keeps the index within 0 to 6.
            for (int d = 0; d < 7; d++) {
                days.append(t.days.charAt(((d - shift) % 7 + 7) % 7));
            }
            StringBuilder fares = new StringBuilder();
            // One total fare per class the train has, in FARE_ORDER, for the general quota; index
            // 5 of RailData.fare is the total, as the names in fare() show.
            for (String cls : RailData.FARE_ORDER) {
                if (t.hasClass(cls)) {
                    fares.append(fares.length() > 0 ? "," : "").append(s(String.valueOf(RailData.fare(t, cls, km, "GN")[5])));
                }
            }
            // duration is hours.minutes, so 485 minutes becomes 8.05. avgSpeed is whole km per
            // hour by integer division, and pantry is 0 only for type MEX.
            obj(b, "trainName", t.name, "trainNumber", t.no, "departureTime", hm(a.dep), "arrivalTime", hm(z.arr),
                    "duration", String.format("%d.%02d", minutes / 60, minutes % 60),
                    "originStation", a.name() + " (" + a.code + ")", "destinationStation", z.name() + " (" + z.code + ")",
                    "daysOfWeek", days, "classes", t.classes, "distance", km, "trainType", t.type,
                    "avgSpeed", km * 60 / minutes, "pantry", t.type.equals("MEX") ? "0" : "1");
            // obj closed the object with '}'; that brace is removed so the raw fares array, whose
            // values are already quoted, can go inside before the object is closed again.
            b.setLength(b.length() - 1);
            b.append(",\"fares\":[").append(fares).append("]}");
        }
        return b.append("]}").toString();
    }

    /** newlivestatus?trainNum= : the runs started yesterday, today and tomorrow (in that order), each with where it is now. */
    static String liveStatus(Map<String, String> q) {
        Train t = train(q.get("trainNum"));
        StringBuilder b = new StringBuilder("[");
        // d = -1, 0 and 1 give the runs started yesterday, today and tomorrow; only the first
        // entry has no leading comma.
        for (int d = -1; d <= 1; d++) {
            LocalDate start = RailData.today().plusDays(d);
            // A run that is not scheduled or is cancelled gets departed false, an empty curStn and
            // no stations. at is the reached stop index, -1 before the run has started.
            boolean runs = t.runsOn(start) && !RailData.cancelled(t, start);
            int at = runs ? RailData.reached(t, start) : -1;
            // Before departure curStn is the first stop, since an at of -1 is clamped to 0.
            b.append(d > -1 ? "," : "").append("{\"startDate\":").append(s(DMY.format(start)))
                    .append(",\"departed\":").append(s(String.valueOf(at >= 0)))
                    .append(",\"curStn\":").append(s(runs ? t.stops.get(Math.max(at, 0)).code : "")).append(",\"stations\":[");
            for (Stop st : runs ? t.stops : new ArrayList<Stop>()) {
                int late = RailData.delay(t, start, st.index);
                // Actual times are scheduled time plus that stop's delay, wrapped to the clock by
                // hm. The absent ends are sent as 00:00, and journeyDate moves the start date
                // forward by day() - 1.
                obj(b, "stnCode", st.code, "schArrTime", st.arr < 0 ? "00:00" : hm(st.arr),
                        "schDepTime", st.dep < 0 ? "00:00" : hm(st.dep), "actArr", st.arr < 0 ? "00:00" : hm(st.arr + late),
                        "actDep", st.dep < 0 ? "00:00" : hm(st.dep + late), "dayCnt", st.day(), "distance", st.km,
                        "journeyDate", DMY.format(start.plusDays(st.day() - 1)), "pfNo", st.pf);
            }
            b.append("]}");
        }
        return b.append("]").toString();
    }

    /** runningstatus.in/status/NUMBER-today : the run started today as a page, its current station marked. */
    static String runningStatus(String number) {
        // Unknown numbers throw Fail 404; only the run started today is described.
        Train t = train(number);
        LocalDate start = RailData.today();
        boolean runs = t.runsOn(start) && !RailData.cancelled(t, start);
        int at = runs ? RailData.reached(t, start) : -1;
        StringBuilder b = new StringBuilder("<html><head><title>").append(t.no).append(" Running Status</title></head><body>")
                .append("<div class=\"card-evrotia_header\"><h1>").append(t.no).append(' ').append(t.name).append("</h1> ");
        // The header shows one of four states. A scheduled but cancelled run and a day without a
        // run each get their own text. A run not yet started shows its first departure shifted by
        // its delay. Otherwise it names the current stop, adds "arrived, " at the last one, and
        // gives the delay in minutes.
        if (!runs) {
            b.append(t.runsOn(start) ? "Cancelled for today" : "Does not run today");
        } else if (at < 0) {
            b.append("Not Started yet, departs ").append(hm(t.stops.get(0).dep + RailData.delay(t, start, 0)));
        } else {
            int late = RailData.delay(t, start, at);
            b.append("Currently at ").append(t.stops.get(at).name()).append(" (")
                    .append(at == t.stops.size() - 1 ? "arrived, " : "").append(late == 0 ? "on time" : late + " min late").append(')');
        }
        b.append(" | <a href=\"#\">Refresh</a> <small>Updated ").append(HM.format(RailData.now())).append("</small></div>")
                .append("<table class=\"table table-bordered table-responsive\"><thead><tr><th>Station</th><th>Arrival</th>")
                .append("<th>Departure</th><th>PF</th></tr></thead><tbody>");
        for (Stop st : runs ? t.stops : new ArrayList<Stop>()) {
            int late = RailData.delay(t, start, st.index);
            // The current stop's row is highlighted, and before departure the first row is,
            // because an at of -1 becomes 0. Each time shows scheduled / actual, with a late note
            // when the delay is not 0.
            b.append(st.index == Math.max(at, 0) ? "<tr class=\"table-success\">" : "<tr>")
                    .append("<td><abbr title=\"").append(st.code).append("\">").append(st.name()).append("</abbr></td><td>")
                    .append(st.arr < 0 ? "<span>Source</span>" : hm(st.arr) + " / <span>" + hm(st.arr + late) + "</span>" + lateNote(late))
                    .append("</td><td>")
                    .append(st.dep < 0 ? "<span>Destination</span>" : hm(st.dep) + " / <span>" + hm(st.dep + late) + "</span>" + lateNote(late))
                    .append("</td><td>PF: ").append(st.pf).append("</td></tr>");
        }
        return b.append("</tbody></table></body></html>").toString();
    }

    /** pnrformcheck.php (form lccp_pnrno1): the journey table and the passenger table, or an error page. */
    static String pnr(Map<String, String> form) {
        // An unknown number gives an error page that echoes the number through esc; no Fail is
        // thrown.
        String no = form.containsKey("lccp_pnrno1") ? form.get("lccp_pnrno1").trim() : "";
        Booking bk = RailData.BOOKINGS.get(no);
        if (bk == null) {
            return "<html><body><h3>PNR Status</h3><p class=\"alert alert-danger\">PNR No. " + esc(no)
                    + " is not valid or has been flushed. Please check the number.</p></body></html>";
        }
        Stop from = bk.train.stop(bk.from), to = bk.train.stop(bk.to);
        // row with a single text spans five columns, so those rows act as headings across the
        // table.
        StringBuilder b = new StringBuilder("<html><body><table class=\"table table-striped table-bordered\">")
                .append(row("td", "PNR Number : " + bk.pnr))
                .append(row("td", "Train Number", "Train Name", "Boarding Date", "Class"))
                .append(row("td", bk.train.no, bk.train.name, DMY.format(bk.date()), bk.cls))
                .append(row("td", "From", "To", "Reserved Upto", "Boarding Point"))
                .append(row("td", from.name(), to.name(), to.code, from.code))
                .append("</table><table class=\"table table-striped table-bordered\">")
                .append(row("th", "S. No.", "Booking Status", "Current Status"));
        // Each passenger string must hold '>' between booking and current status; without one,
        // p[1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bk.passengers.length; i++) {
            String[] p = bk.passengers[i].split(">");
            b.append(row("td", "Passenger " + (i + 1), p[0], p[1]));
        }
        return b.append(row("td", "Charting Status", bk.chartPrepared() ? "CHART PREPARED" : "CHART NOT PREPARED"))
                .append("</table></body></html>").toString();
    }

    /** seat?trainNo=&dt=&sourceStation=&destinationStation=&class=&quota= : the status on six running dates from dt. */
    static String seat(Map<String, String> q) {
        // Unlike the other endpoints, this one catches Fail and answers with a JSON errorMessage.
        // That covers a bad date, stations in the wrong order and a class the train lacks.
        try {
            Train t = train(q.get("trainNo"));
            Stop a = t.stop(upper(q.get("sourceStation"))), z = t.stop(upper(q.get("destinationStation")));
            String cls = upper(q.get("class")), quota = upper(q.get("quota"));
            check(a != null && z != null && a.index < z.index, "Train does not run between these stations");
            check(t.hasClass(cls), "Class " + cls + " is not available on this train");
            LocalDate date = date(q.get("dt"));
            StringBuilder b = new StringBuilder("{\"seatAvailability\":[");
            // Scans up to 60 days from dt and keeps the first six on which t.startFor returns a
            // run for the origin. Fewer running days in that window give a shorter list.
            for (int n = 0, d = 0; n < 6 && d < 60; d++) {
                if (t.startFor(a, date.plusDays(d)) != null) {
                    obj(b, "date", DMY.format(date.plusDays(d)), "status", RailData.availability(t, a, cls, quota, date.plusDays(d)));
                    n++;
                }
            }
            return b.append("]}").toString();
        } catch (Fail f) {
            return "{\"errorMessage\":" + s(f.getMessage()) + "}";
        }
    }

    /** api/trains/NUMBER/availability?source=&destination=&doj=&travelclass=&quota= : current status and its chance. */
    static String confirmTkt(String number, Map<String, String> q) {
        Train t = train(number);
        Stop a = t.stop(upper(q.get("source"))), z = t.stop(upper(q.get("destination")));
        String cls = upper(q.get("travelclass")), quota = upper(q.get("quota"));
        // A failed check throws Fail 400 with its message, which this method does not catch.
        check(a != null && z != null && a.index < z.index && t.hasClass(cls), "No such journey on this train");
        LocalDate date = date(q.get("doj"));
        check(t.startFor(a, date) != null, "Train doesn't run on given date");
        String status = RailData.availability(t, a, cls, quota, date);
        // Only AVAILABLE or waitlisted statuses go on; any other status is thrown as the Fail
        // message itself.
        check(status.startsWith("AVAILABLE") || status.contains("WL"), status);
        // AVAILABLE gives 100 and REGRET gives 0. Anything else gives 95 minus 3 per waitlist
        // number after WL, at least 5. WL1 gives 92 (Confirm), WL10 gives 65 (Probable) and WL40
        // gives 5 (No Chance). The text after WL must be digits only, or parseInt throws
        // NumberFormatException.
        int chance = status.startsWith("AVAILABLE") ? 100 : status.startsWith("REGRET") ? 0
                : Math.max(5, 95 - 3 * Integer.parseInt(status.substring(status.indexOf("WL") + 2)));
        StringBuilder b = new StringBuilder();
        obj(b, "ConfirmTktStatus", chance >= 90 ? "Confirm" : chance >= 50 ? "Probable" : "No Chance",
                "CurrentStatus", status, "Prediction", chance + "%", "TravelClass", cls);
        return b.toString();
    }

    /** api/fare?trainNo=NUMBER - NAME&dt=&sourceStation=NAME - CODE&destinationStation=NAME - CODE&class=&quota= */
    static String fare(Map<String, String> q) {
        // trainNo arrives as number, hyphen and name; the part before the first hyphen is the
        // number, and train() trims it.
        String trainNo = q.containsKey("trainNo") ? q.get("trainNo") : "";
        Train t = train(trainNo.split("-")[0]);
        // String.valueOf turns an absent station into the text null, so RailData.code never
        // receives null.
        Stop a = t.stop(RailData.code(String.valueOf(q.get("sourceStation"))));
        Stop z = t.stop(RailData.code(String.valueOf(q.get("destinationStation"))));
        String cls = upper(q.get("class")), quota = upper(q.get("quota"));
        check(a != null && z != null && a.index < z.index && t.hasClass(cls), "No such journey on this train");
        LocalDate date = date(q.get("dt"));
        // The fare covers the distance between the two stops in the requested quota; its six parts
        // line up with the names below.
        int[] f = RailData.fare(t, cls, z.km - a.km, quota);
        StringBuilder b = new StringBuilder("{\"clusterStation\":[");
        obj(b, "trainNo", t.no, "trainName", t.name, "dt", DMY.format(date), "sourceStation", a.name(),
                "destinationStation", z.name(), "quota", quota);
        b.append("],\"fareDetail\":[");
        String[] names = {"Base Fare", "Reservation Charge", "Superfast Charge", "Tatkal Charge", "GST", "Total Fare"};
        for (int i = 0; i < names.length; i++) {
            // Parts that are 0 are left out, except base fare and total, which are always written.
            if (f[i] > 0 || i == 0 || i == 5) {
                obj(b, "fareType", names[i], "fare", f[i]);
            }
        }
        return b.append("]}").toString();
    }

    /** mntes/q (POST): live station, or today's fully cancelled, partially cancelled, rescheduled or diverted trains. */
    static String mntes(Map<String, String> q, Map<String, String> form) {
        // An absent parameter joins in as the text null, so LiveStation/show/null means excpType
        // was not sent.
        String opt = q.get("opt") + "/" + q.get("subOpt") + "/" + q.get("excpType");
        if (opt.equals("LiveStation/show/null")) {
            return liveStation(form);
        }
        // Fully and partially cancelled lists also need the matching cancelType in the form; the
        // rescheduled and diverted lists need only the query.
        if (opt.equals("MainMenu/excep/EC") && "EC".equals(form.get("cancelType"))) {
            return exceptions("EC", form, "Fully Cancelled Trains", "Train", "Type", "Start Date");
        }
        if (opt.equals("ExcpTrains/show/null") && "EPC".equals(form.get("cancelType"))) {
            return exceptions("EPC", form, "Partially Cancelled Trains", "Train", "Type", "Start Date", "Cancelled Between");
        }
        if (opt.equals("MainMenu/excep/ER")) {
            return exceptions("ER", form, "Rescheduled Trains", "Train", "Type", "Scheduled Start", "Rescheduled Start", "Delay");
        }
        if (opt.equals("MainMenu/excep/ED")) {
            return exceptions("ED", form, "Diverted Trains", "Train", "Type", "Start Date", "Diverted Between");
        }
        throw new Fail(404, "No such enquiry");
    }

    private static String liveStation(Map<String, String> form) {
        String input = form.containsKey("jFromStationInput") ? form.get("jFromStationInput").trim() : "";
        // The input is first turned into a code, then replaced by the key of any station whose
        // name equals it, ignoring case. When several match, the last one in map order wins.
        String code = RailData.code(input);
        for (Map.Entry<String, String> e : RailData.STATIONS.entrySet()) {
            if (e.getValue().equalsIgnoreCase(input)) {
                code = e.getKey();
            }
        }
        // nHr must be digits only; otherwise the window is 4 hours.
        int hours = form.containsKey("nHr") && form.get("nHr").matches("\\d+") ? Integer.parseInt(form.get("nHr")) : 4;
        LocalDateTime now = RailData.now(), until = now.plusHours(hours);
        List<Object[]> due = new ArrayList<>();
        for (Train t : RailData.TRAINS.values()) {
            Stop st = t.stop(code);
            // Runs started from three days ago to tomorrow are checked, so a multi-day run
            // reaching this station now is not missed. A null st skips trains that do not stop
            // here.
            for (int d = -3; st != null && d <= 1; d++) {
                LocalDate start = RailData.today().plusDays(d);
                if (!t.runsOn(start) || RailData.cancelled(t, start)) {
                    continue;
                }
                int late = RailData.delay(t, start, st.index);
                LocalDateTime expected = RailData.at(start, st.time() + late);
                LocalDateTime leaves = RailData.at(start, (st.dep < 0 ? st.arr : st.dep) + late);
                // A run is listed if it has not yet left and its expected time falls within the
                // window. Leaving means departure, or arrival at the terminus, plus the delay;
                // that moment must not be before now.
                if (!leaves.isBefore(now) && !expected.isAfter(until)) {
                    // Row layout: expected time, train, scheduled time, delay in minutes,
                    // platform; rows are then sorted by expected time.
                    due.add(new Object[] {expected, t, RailData.at(start, st.time()), late, st.pf});
                }
            }
        }
        due.sort(Comparator.comparing(r -> (LocalDateTime) r[0]));
        // A code not among the stations is named from the escaped input instead.
        String name = RailData.STATIONS.containsKey(code) ? RailData.STATIONS.get(code) + " (" + code + ")" : "station " + esc(input);
        StringBuilder b = new StringBuilder("<html><body><table class=\"table table-bordered table-condensed table-striped\">")
                .append(row("td", "Trains at " + name + " in next " + hours + " hours"))
                .append(row("td", "As on " + D_MON_Y_HM.format(now)))
                .append(row("th", "Train", "Scheduled", "Expected", "Delay", "PF"));
        for (Object[] r : due) {
            Train t = (Train) r[1];
            // A delay of 75 minutes is shown as 01:15; 0 is shown as RIGHT TIME.
            int late = (Integer) r[3];
            b.append("<tr><td><a href=\"#\">").append(t.no).append("</a> <a href=\"#\">").append(t.name).append("</a></td>")
                    .append(cells(HM_D_MON.format((LocalDateTime) r[2]), HM_D_MON.format((LocalDateTime) r[0]),
                            late == 0 ? "RIGHT TIME" : String.format("%02d:%02d", late / 60, late % 60), (String) r[4]))
                    .append("</tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static String exceptions(String kind, Map<String, String> form, String title, String... heads) {
        LocalDate date = RailData.today();
        // A missing or unparsable excpDate leaves the date as today.
        try {
            date = LocalDate.parse(form.get("excpDate"), D_MON_Y);
        } catch (RuntimeException e) {
            // ER and ED send no date: they are today's.
        }
        // Partially cancelled and diverted lists get an extra heading row.
        boolean notes = kind.equals("EPC") || kind.equals("ED");
        StringBuilder b = new StringBuilder("<html><body><table class=\"table table-bordered table-condensed table-striped\">")
                .append(row("td", title + " on " + D_MON_Y.format(date)))
                .append(notes ? row("td", "Trains starting on " + D_MON_Y.format(date)) : "")
                .append(row("th", heads));
        for (String[] e : RailData.EXCEPTIONS) {
            Train t = RailData.TRAINS.get(e[0]);
            // Rows appear only for the asked kind, only when the asked date is today, and only if
            // the train runs then; any other date gives headings only. Each entry holds train
            // number and kind, then either two station codes (EPC, ED) or a delay in minutes (ER).
            if (!e[1].equals(kind) || !date.equals(RailData.today()) || !t.runsOn(date)) {
                continue;
            }
            // The start time is the first stop's departure on that date.
            String start = D_MON_Y_HM.format(RailData.at(date, t.stops.get(0).dep));
            b.append("<tr><td>");
            if (kind.equals("ED")) {
                b.append("<span>").append(t.no).append(' ').append(t.name).append("</span> <font>").append(t.type)
                        .append("</font> <font>").append(t.route()).append("</font></td>")
                        .append(cells(t.type, start)).append("<td><font>").append(RailData.STATIONS.get(e[2]))
                        .append("</font> <span>").append(e[2]).append("</span> to <font>").append(RailData.STATIONS.get(e[3]))
                        .append("</font> <span>").append(e[3]).append("</span></td>");
            } else {
                b.append("<span>").append(t.no).append("</span> <a href=\"#\">").append(t.name).append("</a> ")
                        .append(kind.equals("EC") ? "<font>" + t.type + "</font> <font>CANCELLED</font> " : "")
                        .append("<font>").append(t.route()).append("</font></td>").append(cells(t.type, start));
                if (kind.equals("EPC")) {
                    b.append("<td>From <span>").append(e[2]).append("</span> to <span>").append(e[3]).append("</span></td>");
                } else if (kind.equals("ER")) {
                    // The rescheduled start is the first departure plus the delay; a delay of 90
                    // is shown as 01:30.
                    int late = Integer.parseInt(e[2]);
                    b.append(cells(D_MON_Y_HM.format(RailData.at(date, t.stops.get(0).dep + late)),
                            String.format("%02d:%02d", late / 60, late % 60)));
                }
            }
            b.append("</tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static Train train(String number) {
        // A null or unknown number throws Fail 404; surrounding spaces are ignored.
        Train t = number == null ? null : RailData.TRAINS.get(number.trim());
        if (t == null) {
            throw new Fail(404, "No train " + number);
        }
        return t;
    }

    private static LocalDate date(String text) {
        try {
            // Day-month-year in numbers, with one or two digits for day and month. Null becomes
            // the text null and fails like any bad text, with Fail 400.
            return LocalDate.parse(String.valueOf(text).trim(), DateTimeFormatter.ofPattern("d-M-uuuu"));
        } catch (RuntimeException e) {
            throw new Fail(400, "Bad date " + text);
        }
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Fail(400, message);
        }
    }

    private static String upper(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Minutes from the start wrap to a 24-hour clock and drop the day: 1510 gives 01:10.
     */
    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    private static String lateNote(int late) {
        return late == 0 ? "" : " <small>" + late + " min late</small>";
    }

    /** Appends one JSON object of string values (numbers as text), after a comma when an object precedes it. */
    private static void obj(StringBuilder b, Object... kv) {
        // The comma test looks only at the last character, so an object right after '[' gets no
        // comma and one after another object gets one. Every value is written as a quoted string,
        // so 584 becomes "584".
        b.append(b.length() > 0 && b.charAt(b.length() - 1) == '}' ? ",{" : "{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i > 0 ? "," : "").append(s(String.valueOf(kv[i]))).append(':').append(s(String.valueOf(kv[i + 1])));
        }
        b.append('}');
    }

    private static String s(String v) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added for each quote.
        return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String esc(String v) {
        // & is replaced first so the & in the entities added next is not escaped again.
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String row(String cell, String... texts) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String t : texts) {
            // When there is only one text, its cell spans five columns.
            b.append('<').append(cell).append(texts.length == 1 ? " colspan=\"5\">" : ">").append(t).append("</").append(cell).append('>');
        }
        return b.append("</tr>").toString();
    }

    private static String cells(String... texts) {
        StringBuilder b = new StringBuilder();
        for (String t : texts) {
            b.append("<td>").append(t).append("</td>");
        }
        return b.toString();
    }

    private Answers() {
    }
}
