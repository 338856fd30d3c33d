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
     * The data file timetable.txt beside this class, one line each:
     * S|code|name|city|latitude|longitude   (city groups feed elencoStazioniCitta)
     * T|operator|category|number|stop;stop;...   stop = stationCode,arrival,departure,platform
     *   ("-" where a stop has no arrival or departure). Operator TI = Trenitalia (viaggiatreno),
     *   ITALO = Italo. Every run stays within one day.
     */
    static final String DATA = read();

    private static String read() {
        try (java.io.InputStream in = Timetable.class.getResourceAsStream("timetable.txt")) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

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
