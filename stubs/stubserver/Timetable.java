// Stand-in for the outside servers (viaggiatreno and Italo), used only for local runs and tests.
// The small timetable every answer of the stand-in server is computed from, and the state of a
// train's run at a given instant (delay, stops passed, platforms).
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Timetable {
    private Timetable() {
    }

    /** Times of day below are wall-clock times in this zone (default: the JVM's zone). */
    static final ZoneId ZONE = ZoneId.of(System.getProperty("stubserver.zone", ZoneId.systemDefault().getId()));

    /*
     * S|code|name|city|latitude|longitude   (city groups feed elencoStazioniCitta)
     * T|operator|category|number|stop;stop;...   stop = stationCode,arrival,departure,platform
     *   ("-" where a stop has no arrival or departure). Operator TI = Trenitalia (viaggiatreno),
     *   ITALO = Italo. Every run stays within one day.
     */
    static final String DATA = """
            S|S01700|MILANO CENTRALE|MILANO|45.4862|9.2046
            S|S01645|MILANO PORTA GARIBALDI|MILANO|45.4846|9.1874
            S|S01820|MILANO ROGOREDO|MILANO|45.4336|9.2386
            S|S00219|TORINO PORTA NUOVA|TORINO|45.0620|7.6786
            S|S02593|VENEZIA SANTA LUCIA|VENEZIA|45.4412|12.3210
            S|S05043|BOLOGNA CENTRALE|BOLOGNA|44.5058|11.3431
            S|S06421|FIRENZE S. M. NOVELLA|FIRENZE|43.7764|11.2480
            S|S08409|ROMA TERMINI|ROMA|41.9010|12.5016
            S|S08217|ROMA TIBURTINA|ROMA|41.9106|12.5306
            S|S09218|NAPOLI CENTRALE|NAPOLI|40.8530|14.2725
            T|TI|FR|9512|S01700,-,07:00,12;S01820,07:08,07:10,3;S05043,08:05,08:08,16;S06421,08:45,08:52,8;S08409,10:10,-,14
            T|TI|FR|9541|S08409,-,13:50,2;S06421,15:22,15:30,9;S05043,16:05,16:08,17;S01820,17:03,17:05,4;S01700,17:15,-,21
            T|TI|FR|9633|S08409,-,16:30,6;S08217,16:38,16:41,12;S09218,17:40,-,11
            T|TI|FA|8305|S02593,-,06:25,4;S05043,08:00,08:05,6;S06421,08:40,08:45,10;S08409,10:18,-,9
            T|TI|IC|588|S08409,-,09:15,18;S09218,11:35,-,12
            T|TI|IC|727|S09218,-,19:05,7;S08409,21:20,-,16
            T|TI|REG|2110|S02593,-,05:48,3;S05043,08:20,-,2
            T|TI|REG|2110|S00219,-,18:05,11;S01645,19:45,19:47,6;S01700,19:55,-,19
            T|TI|REG|2625|S01700,-,22:05,15;S01820,22:13,22:15,2;S05043,23:55,-,5
            T|ITALO|ITALO|9911|S00219,-,07:05,15;S01700,08:05,08:15,8;S05043,09:17,09:20,15;S06421,09:57,10:03,11;S08409,11:22,11:35,10;S09218,12:45,-,16
            T|ITALO|ITALO|9944|S09218,-,14:20,13;S08217,15:28,15:33,8;S06421,16:55,17:00,12;S05043,17:37,17:40,14;S02593,19:15,-,7
            """;

    record Station(String code, String name, String city, double lat, double lon) {
        int number() {
            return Integer.parseInt(code.substring(1));
        }
    }

    /** Minutes of the day; -1 where the stop has no arrival (first) or departure (last). */
    record Stop(Station station, int arr, int dep, String platform) {
    }

    record Train(String operator, String category, String number, List<Stop> stops) {
        boolean italo() {
            return operator.equals("ITALO");
        }

        String fullName() {
            return category + " " + number;
        }

        Station origin() {
            return stops.get(0).station();
        }

        Station destination() {
            return stops.get(stops.size() - 1).station();
        }

        int index(Station s) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).station() == s) return i;
            return -1;
        }

        /** Category code and description as the journey answers carry them. */
        String[] categoryInfo() {
            return switch (category) {
                case "FR" -> new String[]{"100", "Frecciarossa"};
                case "FA" -> new String[]{"101", "Frecciargento"};
                case "IC" -> new String[]{"204", "Intercity"};
                case "REG" -> new String[]{"197", "Regionale"};
                default -> new String[]{"NTV", "Italo"};
            };
        }
    }

    static final List<Station> STATIONS = new ArrayList<>();
    static final List<Train> TRAINS = new ArrayList<>();

    static {
        for (String line : DATA.split("\n")) {
            String[] f = line.trim().split("\\|");
            if (f[0].equals("S")) {
                STATIONS.add(new Station(f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            } else if (f[0].equals("T")) {
                List<Stop> stops = new ArrayList<>();
                for (String s : f[4].split(";")) {
                    String[] p = s.split(",");
                    stops.add(new Stop(station(p[0]), minutes(p[1]), minutes(p[2]), p[3]));
                }
                TRAINS.add(new Train(f[1], f[2], f[3], stops));
            }
        }
    }

    private static int minutes(String hhmm) {
        return hhmm.equals("-") ? -1 : Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /** By code ("S01700"), or by its number with or without the S and leading zeros ("1700"). */
    static Station station(String code) {
        String c = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        String digits = c.startsWith("S") ? c.substring(1) : c;
        for (Station s : STATIONS) {
            if (s.code().equals(c)) return s;
            if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit) && digits.length() < 9
                    && Integer.parseInt(digits) == s.number()) return s;
        }
        return null;
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    static long millis(LocalDate day, int minutes) {
        return day.atTime(minutes / 60, minutes % 60).atZone(ZONE).toInstant().toEpochMilli();
    }

    static String format(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static String hhmm(long millis) {
        return format(millis, "HH:mm");
    }

    /** One day's run of a train, seen at the instant {@code at}. */
    static final class Run {
        final Train train;
        final LocalDate day;
        final long at;
        private final int n;
        private final int epochDay;

        Run(Train train, LocalDate day, long at) {
            this.train = train;
            this.day = day;
            this.at = at;
            this.n = Integer.parseInt(train.number());
            this.epochDay = (int) day.toEpochDay();
        }

        /** The run of the day of {@code at}. */
        Run(Train train, long at) {
            this(train, day(at), at);
        }

        int size() {
            return train.stops().size();
        }

        Stop stop(int i) {
            return train.stops().get(i);
        }

        /** Delay in minutes at stop i: a fixed function of train number and day (-2..13). */
        int delay(int i) {
            int base = Math.floorMod(n * 37 + epochDay * 11, 14) - 2;
            return i == 0 ? Math.max(0, base) : base + Math.floorMod(n * (i + 1) + epochDay, 3);
        }

        long schedArr(int i) {
            return stop(i).arr() < 0 ? -1 : millis(day, stop(i).arr());
        }

        long schedDep(int i) {
            return stop(i).dep() < 0 ? -1 : millis(day, stop(i).dep());
        }

        /** The stop's own time: departure at the origin, arrival everywhere else. */
        long sched(int i) {
            return i == 0 ? schedDep(0) : schedArr(i);
        }

        long actual(int i) {
            return sched(i) + delay(i) * 60_000L;
        }

        long actualDep(int i) {
            return schedDep(i) < 0 ? -1 : schedDep(i) + delay(i) * 60_000L;
        }

        boolean passed(int i) {
            return actual(i) <= at;
        }

        /** Index of the last stop reached (the last detection), -1 before departure. */
        int lastPassed() {
            int k = -1;
            for (int i = 0; i < size(); i++) if (passed(i)) k = i;
            return k;
        }

        boolean departed() {
            return lastPassed() >= 0;
        }

        boolean arrived() {
            return lastPassed() == size() - 1;
        }

        /** The delay now: that of the last stop reached, 0 before departure. */
        int delayNow() {
            int k = lastPassed();
            return k < 0 ? 0 : delay(k);
        }

        /** The actual platform, known from 30 minutes before the stop's time; sometimes changed. */
        String actualPlatform(int i) {
            if (at < sched(i) - 30 * 60_000L) return null;
            String p = stop(i).platform();
            boolean changed = Math.floorMod(n + i * 7 + epochDay, 9) == 0 && p.chars().allMatch(Character::isDigit);
            return changed ? String.valueOf(Integer.parseInt(p) + 1) : p;
        }
    }
}
