// Stand-in for the outside servers (viaggiatreno and Italo), used only for local runs and tests.
// The viaggiatreno answers (/viaggiatrenonew/resteasy/viaggiatreno/...), computed from the
// timetable and the clock in the formats the app's parsers read.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.Timetable.Run;
import stubserver.Timetable.Station;
import stubserver.Timetable.Train;

/**
 * Answers requests under the viaggiatreno path by dispatching on the first path segment. The
 * builders read the fixed timetable and the clock instant they are given. Autocomplete lookups get
 * plain text, the other endpoints get JSON, and an unknown endpoint, a train that is not found, or
 * a journey query with too few segments gets null (a 404). Each request builds a new
 * Timetable.Run, so delays, the last detection and platform changes come from a fixed function of
 * train number, day and instant, unlike the real service, which reports live data. Number lookups,
 * boards and status use only non-Italo trains, while journey solutions also include Italo and
 * one-change pairs.
 */
final class Viaggiatreno {
    private Viaggiatreno() {
    }

    static final String PREFIX = "/viaggiatrenonew/resteasy/viaggiatreno/";
    private static final long MINUTE = 60_000L;

    /** {@code seg}: the decoded path segments after the prefix. Null means 404. */
    static StubServer.Resp answer(String[] seg, long now) {
        String s1 = seg.length > 1 ? seg[1] : "";
        switch (seg[0]) {
            case "cercaNumeroTrenoTrenoAutocomplete":
                return StubServer.text(trainNumberLines(s1.trim()));
            case "autocompletaStazione":
                return StubServer.text(stationLines(s1.trim()));
            case "soluzioniViaggioNew":
                return seg.length < 4 ? null : StubServer.json(solutions(s1, seg[2], seg[3]));
            case "partenze":
            case "arrivi":
                return StubServer.json(board(s1, boardTime(seg.length > 2 ? seg[2] : "", now), seg[0].equals("partenze")));
            case "elencoStazioniCitta":
                return StubServer.json(cityStations(s1));
            case "andamentoTreno":
            case "tratteCanvas": {
                Train t = seg.length > 2 ? find(s1, seg[2].trim()) : null;
                if (t == null) return null;
                Run r = new Run(t, seg.length > 3 ? at(seg[3], now) : now);
                return StubServer.json(seg[0].equals("tratteCanvas") ? stops(r) : status(r));
            }
            case "news":
                return StubServer.json(news(now));
            default:
                return null;
        }
    }

    private static long at(String millis, long now) {
        try {
            return Long.parseLong(millis.trim()) + StubServer.clockOffset;
        } catch (NumberFormatException e) {
            return now;
        }
    }

    static List<Train> trenitalia() {
        return Timetable.TRAINS.stream().filter(t -> !t.italo()).toList();
    }

    /** By number, preferring the given origin; without a matching origin, the only one of that number. */
    static Train find(String origin, String number) {
        Station o = Timetable.station(origin);
        List<Train> same = trenitalia().stream().filter(t -> t.number().equals(number)).toList();
        for (Train t : same) if (t.origin() == o) return t;
        return same.size() == 1 ? same.get(0) : null;
    }

    /** "9512 - MILANO CENTRALE|9512-S01700-<midnight millis>" per train of that number; empty if none. */
    static String trainNumberLines(String number) {
        List<String> lines = new ArrayList<>();
        long midnight = Timetable.millis(LocalDate.now(Timetable.ZONE), 0);
        for (Train t : trenitalia()) {
            if (t.number().equals(number)) {
                lines.add(t.number() + " - " + t.origin().name() + "|" + t.number() + "-" + t.origin().code() + "-" + midnight);
            }
        }
        return String.join("\n", lines);
    }

    /** "CODE|NAME" per station whose name starts with the text (the order the app's parsers read). */
    static String stationLines(String text) {
        if (text.length() < 2) return "";
        String p = text.toUpperCase(Locale.ITALIAN);
        List<String> lines = new ArrayList<>();
        Timetable.STATIONS.stream().filter(s -> s.name().startsWith(p))
                .sorted(Comparator.comparing(Station::name))
                .forEach(s -> lines.add(s.code() + "|" + s.name()));
        return String.join("\n", lines);
    }

    static Json.Raw cityStations(String code) {
        Station s = Timetable.station(code);
        List<Object> out = new ArrayList<>();
        if (s != null) {
            List<Station> city = Timetable.STATIONS.stream().filter(o -> o.city().equals(s.city())).toList();
            if (city.size() > 1) {
                out.add(obj("id", s.code(), "nomeLungo", s.name(), "nomeBreve", s.name()));
                for (Station o : city) if (o != s) out.add(obj("id", o.code(), "nomeLungo", o.name(), "nomeBreve", o.name()));
            }
        }
        return arr(out);
    }

    private static final Pattern BOARD_DATE = Pattern.compile(
            "([A-Za-z]{3})[+\\s]+([A-Za-z]{3})\\s+(\\d{1,2})\\s+(\\d{4})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})");
    private static final String MONTHS = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";

    /** "Thu+ Jan 9 2025 14:05:00 GMT+0100 (...)" read as wall-clock time; else now. */
    static long boardTime(String text, long now) {
        Matcher m = BOARD_DATE.matcher(text);
        if (!m.find()) return now;
        int month = MONTHS.indexOf(m.group(2).toUpperCase(Locale.ROOT)) / 3 + 1;
        if (month < 1) return now;
        try {
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(4)), month, Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)));
            return t.atZone(Timetable.ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return now;
        }
    }

    /**
     * Trains stopping at the station in time order, for the next 24 hours from {@code at}: a
     * departure stays until the train has left, an arrival until 10 minutes after it came in.
     */
    static Json.Raw board(String code, long at, boolean departures) {
        Station s = Timetable.station(code);
        record Row(long time, Json.Raw json) {
        }
        List<Row> rows = new ArrayList<>();
        if (s != null) {
            LocalDate today = Timetable.day(at);
            for (LocalDate d = today.minusDays(1); !d.isAfter(today.plusDays(1)); d = d.plusDays(1)) {
                for (Train t : trenitalia()) {
                    int i = t.index(s);
                    if (i < 0) continue;
                    Run r = new Run(t, d, at);
                    long sched = departures ? r.schedDep(i) : r.schedArr(i);
                    if (sched < 0 || sched > at + 24 * 60 * MINUTE) continue;
                    boolean shown = departures ? r.actualDep(i) > at : r.actual(i) > at - 10 * MINUTE;
                    if (!shown) continue;
                    String platform = r.stop(i).platform();
                    String actualPlatform = r.actualPlatform(i);
                    Json.Raw row = departures
                            ? obj("numeroTreno", Integer.parseInt(t.number()), "categoria", t.category(),
                            "compNumeroTreno", t.fullName(), "codOrigine", t.origin().code(),
                            "origine", t.origin().name(), "destinazione", t.destination().name(),
                            "orarioPartenza", sched, "compOrarioPartenza", Timetable.hhmm(sched),
                            "binarioProgrammatoPartenzaDescrizione", platform,
                            "binarioEffettivoPartenzaDescrizione", actualPlatform,
                            "ritardo", r.delayNow(), "nonPartito", !r.departed())
                            : obj("numeroTreno", Integer.parseInt(t.number()), "categoria", t.category(),
                            "compNumeroTreno", t.fullName(), "codOrigine", t.origin().code(),
                            "origine", t.origin().name(), "destinazione", t.destination().name(),
                            "orarioArrivo", sched, "compOrarioArrivo", Timetable.hhmm(sched),
                            "binarioProgrammatoArrivoDescrizione", platform,
                            "binarioEffettivoArrivoDescrizione", actualPlatform,
                            "ritardo", r.delayNow(), "nonPartito", !r.departed());
                    rows.add(new Row(sched, row));
                }
            }
        }
        rows.sort(Comparator.comparingLong(Row::time));
        return arr(rows.stream().map(Row::json).toList());
    }

    static Json.Raw status(Run r) {
        Train t = r.train;
        int k = r.lastPassed();
        int last = r.size() - 1;
        return obj("numeroTreno", Integer.parseInt(t.number()), "categoria", t.category(),
                "compNumeroTreno", t.fullName(),
                "idOrigine", t.origin().code(), "origine", t.origin().name(),
                "idDestinazione", t.destination().code(), "destinazione", t.destination().name(),
                "orarioPartenza", r.schedDep(0), "orarioArrivo", r.schedArr(last),
                "compOrarioPartenzaZero", Timetable.hhmm(r.schedDep(0)),
                "compOrarioPartenzaZeroEffettivo", k >= 0 ? Timetable.hhmm(r.actual(0)) : null,
                "compOrarioArrivoZero", Timetable.hhmm(r.schedArr(last)),
                "compOrarioArrivoZeroEffettivo", r.arrived() ? Timetable.hhmm(r.actual(last)) : null,
                "ritardo", r.delayNow(),
                "nonPartito", k < 0, "arrivato", r.arrived(),
                "compOraUltimoRilevamento", k >= 0 ? Timetable.hhmm(r.actual(k)) : null,
                "oraUltimoRilevamento", k >= 0 ? r.actual(k) : null,
                "stazioneUltimoRilevamento", k >= 0 ? r.stop(k).station().name() : "--");
    }

    /** One element per stop; "effettiva" stays null until the stop is reached. */
    static Json.Raw stops(Run r) {
        int k = r.lastPassed();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < r.size(); i++) {
            boolean first = i == 0, last = i == r.size() - 1;
            String platform = r.stop(i).platform(), actual = r.actualPlatform(i);
            Json.Raw fermata = obj("id", r.stop(i).station().code(), "stazione", r.stop(i).station().name(),
                    "programmata", r.sched(i), "effettiva", r.passed(i) ? r.actual(i) : null,
                    "ritardo", r.passed(i) ? r.delay(i) : 0,
                    "binarioProgrammatoArrivoDescrizione", first ? null : platform,
                    "binarioEffettivoArrivoDescrizione", first ? null : actual,
                    "binarioProgrammatoPartenzaDescrizione", last ? null : platform,
                    "binarioEffettivoPartenzaDescrizione", last ? null : actual);
            out.add(obj("first", first, "last", last, "stazioneCorrente", i == k, "fermata", fermata));
        }
        return arr(out);
    }

    /** Direct trains (Trenitalia and Italo) and one-change pairs between two stations, all of that day. */
    static Json.Raw solutions(String from, String to, String dateAndHour) {
        Station a = Timetable.station(from), b = Timetable.station(to);
        LocalDate day = null;
        try {
            day = LocalDate.parse(dateAndHour.substring(0, Math.max(0, dateAndHour.indexOf('T'))));
        } catch (RuntimeException ignored) {
            // no day: no solutions
        }
        record Leg(Train t, int i, int j) {
        }
        List<List<Leg>> found = new ArrayList<>();
        if (a != null && b != null && a != b && day != null) {
            for (Train t : Timetable.TRAINS) {
                int i = t.index(a), j = t.index(b);
                if (i >= 0 && j > i) found.add(List.of(new Leg(t, i, j)));
            }
            for (Train t : Timetable.TRAINS) {
                int i = t.index(a);
                if (i < 0 || t.index(b) > i) continue;
                for (int x = i + 1; x < t.stops().size(); x++) {
                    Station change = t.stops().get(x).station();
                    int arrive = t.stops().get(x).arr();
                    for (Train u : Timetable.TRAINS) {
                        int ux = u.index(change), ub = u.index(b);
                        if (u == t || ux < 0 || ub <= ux) continue;
                        int leave = u.stops().get(ux).dep();
                        if (leave >= arrive + 5 && leave <= arrive + 180) {
                            found.add(List.of(new Leg(t, i, x), new Leg(u, ux, ub)));
                        }
                    }
                }
            }
        }
        found.sort(Comparator.comparingInt((List<Leg> l) -> l.get(0).t().stops().get(l.get(0).i()).dep())
                .thenComparingInt(l -> l.get(l.size() - 1).t().stops().get(l.get(l.size() - 1).j()).arr()));
        List<Object> out = new ArrayList<>();
        for (List<Leg> legs : found) {
            List<Object> vehicles = new ArrayList<>();
            for (Leg l : legs) {
                String[] cat = l.t().categoryInfo();
                vehicles.add(obj("origine", l.t().stops().get(l.i()).station().name(),
                        "destinazione", l.t().stops().get(l.j()).station().name(),
                        "orarioPartenza", isoTime(day, l.t().stops().get(l.i()).dep()),
                        "orarioArrivo", isoTime(day, l.t().stops().get(l.j()).arr()),
                        "categoria", cat[0], "categoriaDescrizione", cat[1], "numeroTreno", l.t().number()));
            }
            int minutes = legs.get(legs.size() - 1).t().stops().get(legs.get(legs.size() - 1).j()).arr()
                    - legs.get(0).t().stops().get(legs.get(0).i()).dep();
            out.add(obj("durata", String.format("%02d:%02d", minutes / 60, minutes % 60), "vehicles", arr(vehicles)));
        }
        return obj("origine", a == null ? from : a.name(), "destinazione", b == null ? to : b.name(), "soluzioni", arr(out));
    }

    private static String isoTime(LocalDate day, int minutes) {
        return String.format("%sT%02d:%02d:00", day, minutes / 60, minutes % 60);
    }

    /**
     * Four items: a headline listing the trains now running late (its text follows the clock), an
     * hourly update, and two notices; dates are whole hours before now, so they change only hourly.
     */
    static Json.Raw news(long now) {
        long hour = now - Math.floorMod(now, 60 * MINUTE);
        LocalDate today = Timetable.day(now);
        StringBuilder late = new StringBuilder();
        int running = 0;
        for (Train t : Timetable.TRAINS) {
            Run r = new Run(t, now);
            if (r.departed() && !r.arrived()) {
                running++;
                if (r.delayNow() > 5) {
                    late.append(t.fullName()).append(' ').append(t.origin().name()).append(" - ")
                            .append(t.destination().name()).append(": ritardo ").append(r.delayNow()).append(" min. ");
                }
            }
        }
        Station s = Timetable.STATIONS.get((int) Math.floorMod(today.toEpochDay(), (long) Timetable.STATIONS.size()));
        List<Object> items = List.of(
                obj("primoPiano", true, "data", Math.min(hour, Timetable.millis(today, 5 * 60)),
                        "titolo", "Circolazione ferroviaria",
                        "testo", late.length() == 0 ? "Circolazione regolare su tutta la rete." : late.toString().trim()),
                obj("primoPiano", false, "data", hour, "titolo", "Aggiornamento ore " + Timetable.hhmm(hour),
                        "testo", "Treni in viaggio: " + running + "."),
                obj("primoPiano", false, "data", hour - 3 * 60 * MINUTE, "titolo", s.name() + ": lavori",
                        "testo", "A " + s.name() + " possibili cambi di binario per lavori di manutenzione."),
                obj("primoPiano", false, "data", Timetable.millis(today.minusDays(1), 18 * 60), "titolo", "Nuovo orario",
                        "testo", "Dal " + today.plusDays(7) + " cambiano gli orari di alcuni treni regionali."));
        return arr(items);
    }
}
