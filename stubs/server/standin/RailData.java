/*
 * Stand-in for the railway servers' data: not the real timetable, bookings or fares. A small set of
 * real stations and trains (the same codes and numbers as the app's assets and railway.sql), some PNR
 * bookings and today's exceptional trains, with the rules the stand-in answers compute from them.
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RailData {

    static final String[] CLASSES = {"1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E"};
    static final String[] FARE_ORDER = {"1A", "2A", "3A", "3E", "CC", "FC", "SL", "2S"};
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter D_MON_Y = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    static final Map<String, String> STATIONS = new LinkedHashMap<>();
    static final Map<String, Train> TRAINS = new LinkedHashMap<>();
    static final Map<String, Booking> BOOKINGS = new LinkedHashMap<>();

    static {
        String[] stations = {
            "MMCT MUMBAI CENTRAL", "CSMT MUMBAI CSMT", "BVI BORIVALI", "ST SURAT", "BRC VADODARA JN",
            "RTM RATLAM JN", "KOTA KOTA JN", "NDLS NEW DELHI", "NZM HAZRAT NIZAMUDDIN", "HWH HOWRAH JN",
            "ASN ASANSOL JN", "DHN DHANBAD JN", "GAYA GAYA JN", "DDU PT DEEN DAYAL UPADHYAYA JN",
            "PRYJ PRAYAGRAJ JN", "CNB KANPUR CENTRAL", "MTJ MATHURA JN", "AGC AGRA CANTT", "GWL GWALIOR JN",
            "VGLJ VIRANGANA LAKSHMIBAI JHANSI JN", "BPL BHOPAL JN", "ET ITARSI JN", "NGP NAGPUR",
            "BPQ BALHARSHAH", "WL WARANGAL", "KZJ KAZIPET JN", "SC SECUNDERABAD JN", "HYB HYDERABAD DECCAN",
            "KCG KACHEGUDA", "GTL GUNTAKAL JN", "BZA VIJAYAWADA JN", "NLR NELLORE", "MAS CHENNAI CENTRAL",
            "KPD KATPADI JN", "SBC KSR BENGALURU", "MYS MYSURU JN", "NK NASIK ROAD", "BSL BHUSAVAL JN",
            "AK AKOLA JN", "BD BADNERA JN", "DURG DURG JN", "R RAIPUR JN", "BSP BILASPUR JN",
            "TATA TATANAGAR JN", "KGP KHARAGPUR JN", "CTC CUTTACK", "BBS BHUBANESWAR", "VSKP VISAKHAPATNAM",
            "PUNE PUNE JN", "SUR SOLAPUR", "GR KALABURAGI", "WADI WADI JN", "RC RAICHUR", "RU RENIGUNTA JN",
            "UMB AMBALA CANT JN", "LDH LUDHIANA JN", "ASR AMRITSAR JN", "JAT JAMMU TAWI"};
        for (String s : stations) {
            STATIONS.put(s.substring(0, s.indexOf(' ')), s.substring(s.indexOf(' ') + 1));
        }
        // number|name|type|running days Mon..Sun|classes in CLASSES order|coach order|stops "CODE arr dep km platform"
        String[] trains = {
            "12951|MUMBAI RAJDHANI|RAJ|1111111|11100000|L EOG H1 A1 A2 A3 A4 PC B1 B2 B3 B4 B5 B6 B7 B8 B9 EOG|MMCT - 17:00 0 3;BVI 17:22 17:24 30 6;ST 19:43 19:48 263 2;BRC 21:08 21:18 392 3;RTM 00:35 00:38 653 4;KOTA 03:15 03:25 918 1;NDLS 08:32 - 1386 3",
            "12952|MUMBAI RAJDHANI|RAJ|1111111|11100000|L EOG B9 B8 B7 B6 B5 B4 B3 B2 B1 PC A4 A3 A2 A1 H1 EOG|NDLS - 16:55 0 3;KOTA 21:40 21:50 465 1;RTM 00:45 00:48 733 4;BRC 03:50 04:00 994 2;ST 05:30 05:35 1123 1;BVI 08:05 08:07 1356 6;MMCT 08:45 - 1386 4",
            "12301|HOWRAH RAJDHANI|RAJ|1111111|11100000|L EOG H1 A1 A2 A3 A4 PC B1 B2 B3 B4 B5 B6 B7 B8 B9 B10 EOG|HWH - 16:50 0 9;ASN 18:52 18:54 200 5;DHN 19:50 19:55 259 2;GAYA 22:00 22:03 458 1;DDU 00:28 00:38 661 2;PRYJ 02:28 02:30 814 6;CNB 04:45 04:50 1007 1;NDLS 09:55 - 1447 14",
            "12302|HOWRAH RAJDHANI|RAJ|1111111|11100000|L EOG B10 B9 B8 B7 B6 B5 B4 B3 B2 B1 PC A4 A3 A2 A1 H1 EOG|NDLS - 16:50 0 14;CNB 21:35 21:40 440 1;PRYJ 23:45 23:47 633 6;DDU 01:40 01:50 786 4;GAYA 03:55 03:58 989 2;DHN 05:57 06:02 1188 2;ASN 06:52 06:54 1247 5;HWH 09:55 - 1447 9",
            "12001|BHOPAL SHATABDI|SHT|1111111|00010000|L EOG E1 C1 C2 C3 C4 C5 C6 C7 C8 EOG|NDLS - 06:00 0 1;MTJ 07:19 07:20 141 2;AGC 07:50 07:55 195 1;GWL 09:13 09:16 313 1;VGLJ 10:40 10:45 403 1;BPL 14:10 - 701 1",
            "12002|BHOPAL SHATABDI|SHT|1111111|00010000|L EOG C8 C7 C6 C5 C4 C3 C2 C1 E1 EOG|BPL - 15:15 0 1;VGLJ 18:20 18:25 298 1;GWL 19:28 19:31 388 2;AGC 20:35 20:40 506 1;MTJ 21:25 21:27 560 2;NDLS 22:55 - 701 1",
            "12007|MYSURU SHATABDI|SHT|1101111|00010000|L EOG E1 C1 C2 C3 C4 C5 C6 C7 EOG|MAS - 06:00 0 4;KPD 07:23 07:25 129 1;SBC 10:55 11:00 362 7;MYS 13:00 - 500 1",
            "12621|TAMIL NADU EXPRESS|SF|1111111|11100100|L SLR GEN H1 A1 A2 B1 B2 B3 B4 B5 PC S1 S2 S3 S4 S5 S6 S7 S8 GEN SLR|NDLS - 22:30 0 8;AGC 01:20 01:25 195 1;GWL 02:46 02:51 313 1;VGLJ 04:00 04:08 403 1;BPL 07:35 07:40 701 1;ET 09:25 09:30 793 2;NGP 14:20 14:25 1090 1;BPQ 17:20 17:30 1298 1;WL 20:20 20:22 1532 1;BZA 23:45 23:55 1741 6;MAS 06:55 - 2172 5",
            "12622|TAMIL NADU EXPRESS|SF|1111111|11100100|L SLR GEN S8 S7 S6 S5 S4 S3 S2 S1 PC B5 B4 B3 B2 B1 A2 A1 H1 GEN SLR|MAS - 22:00 0 5;BZA 05:10 05:25 431 6;WL 08:10 08:12 640 1;BPQ 11:05 11:15 874 1;NGP 14:20 14:30 1082 1;ET 19:10 19:15 1379 2;BPL 20:50 20:55 1471 1;VGLJ 00:40 00:48 1769 1;GWL 01:50 01:55 1859 1;AGC 03:12 03:17 1977 1;NDLS 06:30 - 2172 8",
            "12723|TELANGANA EXPRESS|SF|1111111|01100100|L SLR GEN A1 A2 B1 B2 B3 B4 B5 B6 PC S1 S2 S3 S4 S5 S6 S7 S8 GEN SLR|HYB - 06:00 0 1;SC 06:25 06:30 9 1;KZJ 08:35 08:37 141 1;BPQ 11:50 12:00 375 2;NGP 15:15 15:20 584 1;ET 20:10 20:15 881 1;BPL 21:50 21:55 973 1;VGLJ 01:45 01:53 1271 1;GWL 02:55 03:00 1361 1;AGC 04:20 04:25 1479 1;NDLS 08:10 - 1674 11",
            "12724|TELANGANA EXPRESS|SF|1111111|01100100|L SLR GEN S8 S7 S6 S5 S4 S3 S2 S1 PC B6 B5 B4 B3 B2 B1 A2 A1 GEN SLR|NDLS - 16:00 0 11;AGC 19:15 19:20 195 1;GWL 20:40 20:45 313 1;VGLJ 21:50 21:58 403 1;BPL 01:40 01:45 701 1;ET 03:20 03:25 793 1;NGP 08:05 08:10 1090 1;BPQ 11:20 11:30 1299 1;KZJ 14:40 14:42 1533 1;SC 16:55 17:00 1665 1;HYB 17:30 - 1674 1",
            "12809|HOWRAH MAIL|MAIL|1111111|11100100|L SLR GEN S1 S2 S3 S4 S5 S6 S7 S8 PC B1 B2 B3 B4 A1 A2 H1 GEN SLR|CSMT - 21:10 0 13;NK 01:05 01:10 187 2;BSL 04:20 04:25 443 4;AK 06:48 06:50 611 1;BD 08:12 08:15 691 1;NGP 11:15 11:25 838 3;DURG 16:05 16:10 1104 1;R 16:45 16:55 1141 1;BSP 18:40 18:55 1251 2;TATA 03:10 03:20 1718 2;KGP 05:20 05:25 1852 3;HWH 07:10 - 1968 8",
            "12839|CHENNAI MAIL|MAIL|1111111|01100101|L SLR GEN S1 S2 S3 S4 S5 S6 S7 M1 M2 PC B1 B2 B3 A1 GEN SLR|HWH - 23:55 0 21;KGP 01:55 02:00 116 1;CTC 06:20 06:25 409 1;BBS 06:55 07:00 437 4;VSKP 14:15 14:35 879 8;BZA 21:05 21:25 1229 2;NLR 00:45 00:47 1493 3;MAS 04:35 - 1662 10",
            "11041|MUMBAI CHENNAI EXPRESS|MEX|1111111|01100110|L SLR GEN D1 D2 S1 S2 S3 S4 S5 S6 S7 S8 PC B1 B2 B3 A1 GEN SLR|CSMT - 12:45 0 18;PUNE 16:35 16:40 192 2;SUR 21:35 21:40 455 1;GR 23:45 23:50 567 2;WADI 00:30 00:35 604 1;RC 02:55 03:00 712 1;RU 10:35 10:40 1152 2;MAS 13:40 - 1279 6",
            "12263|PUNE DURONTO|DRNT|0100100|11100000|L EOG H1 A1 A2 A3 PC B1 B2 B3 B4 B5 B6 B7 B8 EOG|PUNE - 11:10 0 1;BRC 19:35 19:45 584 3;RTM 23:10 23:15 845 4;KOTA 02:05 02:15 1110 1;NZM 07:00 - 1568 5",
            "22691|BENGALURU RAJDHANI|RAJ|1111111|11100000|L EOG H1 A1 A2 A3 A4 PC B1 B2 B3 B4 B5 B6 B7 B8 B9 EOG|SBC - 20:00 0 8;GTL 01:40 01:45 297 3;KCG 07:25 07:35 618 1;NGP 15:40 15:50 1198 1;BPL 23:05 23:10 1585 1;VGLJ 02:35 02:40 1876 1;NZM 07:40 - 2265 5",
            "12029|SWARNA SHATABDI|SHT|1111111|00010000|L EOG E1 C1 C2 C3 C4 C5 C6 C7 C8 C9 EOG|NDLS - 07:20 0 1;UMB 09:35 09:40 199 1;LDH 11:05 11:10 313 3;ASR 13:15 - 448 2",
            "12425|JAMMU RAJDHANI|RAJ|1111111|11100000|L EOG H1 A1 A2 A3 PC B1 B2 B3 B4 B5 B6 B7 EOG|NDLS - 20:40 0 5;UMB 23:05 23:10 199 1;LDH 00:35 00:45 313 4;JAT 05:05 - 577 1"};
        for (String s : trains) {
            Train t = new Train(s.split("\\|"));
            TRAINS.put(t.no, t);
        }
        // PNR|train|from|to|class|boarding day counted from today|passengers "booking status/current status"
        String[] bookings = {
            "2134567890|12301|HWH|NDLS|2A|2|CNF/A2/15/LB>CNF/A2/15/LB",
            "4521789630|12951|MMCT|NDLS|3A|-1|CNF/B3/41/LB>CNF/B3/41/LB;RAC 4>CNF/B5/22/SU",
            "8604213579|12621|BPL|MAS|SL|5|WL 18>WL 7;WL 19>WL 8;WL 20>WL 9"};
        for (String s : bookings) {
            Booking b = new Booking(s.split("\\|"));
            BOOKINGS.put(b.pnr, b);
        }
    }

    /** Today's exceptional trains: kind (EC fully cancelled, EPC partially, ER rescheduled, ED diverted) and its detail. */
    static final String[][] EXCEPTIONS = {
        {"12809", "EC"}, {"11041", "EPC", "WADI", "MAS"}, {"12723", "ER", "150"}, {"12839", "ED", "KGP", "VSKP"}};

    static final class Train {
        final String no, name, type, days, classes, coaches;
        final List<Stop> stops = new ArrayList<>();

        Train(String[] f) {
            no = f[0];
            name = f[1];
            type = f[2];
            days = f[3];
            classes = f[4];
            coaches = f[5];
            int prev = 0, add = 0;
            for (String s : f[6].split(";")) {
                String[] p = s.split(" ");
                int[] t = new int[2];
                for (int i = 0; i < 2; i++) {
                    if (p[i + 1].equals("-")) {
                        t[i] = -1;
                        continue;
                    }
                    int m = LocalTime.parse(p[i + 1]).toSecondOfDay() / 60;
                    if (m + add < prev) {
                        add += 1440;
                    }
                    t[i] = prev = m + add;
                }
                stops.add(new Stop(stops.size(), p[0], t[0], t[1], Integer.parseInt(p[3]), p[4]));
            }
        }

        boolean runsOn(LocalDate start) {
            return days.charAt(start.getDayOfWeek().getValue() - 1) == '1';
        }

        boolean hasClass(String cls) {
            for (int i = 0; i < CLASSES.length; i++) {
                if (CLASSES[i].equals(cls)) {
                    return classes.charAt(i) == '1';
                }
            }
            return false;
        }

        Stop stop(String code) {
            for (Stop s : stops) {
                if (s.code.equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return null;
        }

        Stop last() {
            return stops.get(stops.size() - 1);
        }

        /** The start date of the run that leaves stop s on the given date, or null when none does. */
        LocalDate startFor(Stop s, LocalDate date) {
            LocalDate start = date.minusDays(s.time() / 1440);
            return runsOn(start) ? start : null;
        }

        /** Seats of a class: its coaches in the coach order (H1 is 1A, A 2A, B 3A, M 3E, C CC, F FC, S SL, D 2S) times berths. */
        int seats(String cls) {
            for (String e : "1A H 24,2A A 48,3A B 64,3E M 80,CC C 78,FC F 30,SL S 72,2S D 108".split(",")) {
                String[] p = e.split(" ");
                if (p[0].equals(cls)) {
                    int n = 0;
                    for (String c : coaches.split(" ")) {
                        if (c.matches(p[1] + "\\d+")) {
                            n++;
                        }
                    }
                    return n * Integer.parseInt(p[2]);
                }
            }
            return 0;
        }

        String route() {
            return stops.get(0).code + "-" + last().code;
        }
    }

    static final class Stop {
        final int index, arr, dep, km;
        final String code, pf;

        Stop(int index, String code, int arr, int dep, int km, String pf) {
            this.index = index;
            this.code = code;
            this.arr = arr;
            this.dep = dep;
            this.km = km;
            this.pf = pf;
        }

        /** Minutes from the start day's midnight: the arrival, or the departure at the source. */
        int time() {
            return arr >= 0 ? arr : dep;
        }

        int day() {
            return time() / 1440 + 1;
        }

        String name() {
            return STATIONS.get(code);
        }
    }

    static final class Booking {
        final String pnr, from, to, cls;
        final Train train;
        final int dayOffset;
        final String[] passengers;

        Booking(String[] f) {
            pnr = f[0];
            train = TRAINS.get(f[1]);
            from = f[2];
            to = f[3];
            cls = f[4];
            dayOffset = Integer.parseInt(f[5]);
            passengers = f[6].split(";");
        }

        LocalDate date() {
            return today().plusDays(dayOffset);
        }

        /** The chart is prepared four hours before the train leaves the boarding station. */
        boolean chartPrepared() {
            Stop s = train.stop(from);
            return !now().isBefore(date().atStartOfDay().plusMinutes(s.dep % 1440 - 240));
        }
    }

    /**
     * The clock: the JVM's local time ("today" is its date), read through java.time, or the local
     * date-time in system property standin.clock (such as 2024-03-05T21:00) when a run sets one.
     */
    static LocalDateTime now() {
        String clock = System.getProperty("standin.clock");
        return clock == null ? LocalDateTime.now() : LocalDateTime.parse(clock);
    }

    static LocalDate today() {
        return now().toLocalDate();
    }

    static String[] exception(Train t, LocalDate start) {
        for (String[] e : EXCEPTIONS) {
            if (e[0].equals(t.no) && start.equals(today())) {
                return e;
            }
        }
        return null;
    }

    static boolean cancelled(Train t, LocalDate start) {
        String[] e = exception(t, start);
        return e != null && e[1].equals("EC");
    }

    /** Minutes late at stop i on the run that started on the given date: any rescheduling, then up to half an hour gathered on the way. */
    static int delay(Train t, LocalDate start, int i) {
        String[] e = exception(t, start);
        int late = e != null && e[1].equals("ER") ? Integer.parseInt(e[2]) : 0;
        // Lateness here comes from a hash of the train number and start date, not from reported
        // running. It grows evenly from 0 at the source to at most 30 minutes at the last stop,
        // plus any rescheduling.
        return late + Math.floorMod((t.no + start).hashCode(), 31) * i / (t.stops.size() - 1);
    }

    /** Scheduled time at a stop of the run started on the given date, minutes given from its midnight. */
    static LocalDateTime at(LocalDate start, int minutes) {
        return start.atStartOfDay().plusMinutes(minutes);
    }

    static int avgDelay(Train t, int i) {
        int sum = 0;
        for (int d = 1; d <= 7; d++) {
            sum += delay(t, today().minusDays(d), i);
        }
        return sum / 7;
    }

    /** The index of the last stop the run has reached by now, or -1 before it leaves its source. */
    static int reached(Train t, LocalDate start) {
        int at = -1;
        for (Stop s : t.stops) {
            if (!at(start, s.time() + delay(t, start, s.index)).isAfter(now())) {
                at = s.index;
            }
        }
        return at;
    }

    /** Fare parts for one passenger: base, reservation, superfast, tatkal, GST and total (rounded up to 5). */
    static int[] fare(Train t, String cls, int km, String quota) {
        int c = indexOf(FARE_ORDER, cls);
        double[] perKm = {2.85, 1.65, 1.15, 1.05, 1.20, 1.45, 0.45, 0.25};
        int[] reservation = {60, 50, 40, 40, 40, 50, 20, 15};
        int[] superfast = {75, 45, 45, 45, 45, 45, 30, 15};
        boolean premium = t.type.equals("RAJ") || t.type.equals("SHT") || t.type.equals("DRNT");
        int base = (int) Math.round(km * perKm[c] * (premium ? 1.3 : 1));
        int sf = t.type.equals("MEX") ? 0 : superfast[c];
        int tatkal = quota.equals("TQ") ? Math.min(500, base * 3 / 10) : quota.equals("PT") ? Math.min(800, base / 2) : 0;
        int gst = c <= 4 ? (int) Math.round((base + reservation[c] + sf + tatkal) * 0.05) : 0;
        int total = (base + reservation[c] + sf + tatkal + gst + 4) / 5 * 5;
        return new int[] {base, reservation[c], sf, tatkal, gst, total};
    }

    /** Seat status of a class and quota for the train leaving stop from on date, from its seats and bookings. */
    static String availability(Train t, Stop from, String cls, String quota, LocalDate date) {
        LocalDate start = t.startFor(from, date);
        long ahead = ChronoUnit.DAYS.between(today(), date);
        if (at(start, from.dep).isBefore(now())) {
            return "TRAIN DEPARTED";
        }
        if (cancelled(t, start)) {
            return "TRAIN CANCELLED";
        }
        if ((quota.equals("TQ") || quota.equals("PT")) && ahead > 1) {
            return "NOT AVAILABLE";
        }
        int share = quota.equals("GN") ? 70 : quota.equals("TQ") ? 20 : quota.equals("PT") ? 5 : 2;
        int seats = Math.max(1, t.seats(cls) * share / 100);
        // Booked seats come from a hash of train, class, quota and date, at 40 to 129 percent of
        // the quota's seats, plus the matching PNRs above, rather than from real reservations.
        int booked = seats * (40 + Math.floorMod((t.no + cls + quota + date).hashCode(), 90)) / 100;
        for (Booking b : BOOKINGS.values()) {
            if (b.train == t && b.cls.equals(cls) && t.startFor(t.stop(b.from), b.date()).equals(start)) {
                booked += b.passengers.length;
            }
        }
        if (booked < seats) {
            return String.format("AVAILABLE-%04d", seats - booked);
        }
        int wl = booked - seats + 1;
        return wl > seats / 2 ? "REGRET/WL" : quota + "WL" + wl;
    }

    static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    static String code(String text) {
        return text.substring(text.lastIndexOf('-') + 1).trim().toUpperCase(Locale.ENGLISH);
    }

    static String dayNames(String days) {
        StringBuilder b = new StringBuilder();
        for (DayOfWeek d : DayOfWeek.values()) {
            if (days.charAt(d.getValue() - 1) == '1') {
                b.append(b.length() > 0 ? " " : "").append(d.name().substring(0, 3));
            }
        }
        return b.toString();
    }

    private RailData() {
    }
}
