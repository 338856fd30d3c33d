// Stand-in for the outside servers (viaggiatreno and Italo), used only for local runs and tests.
// The Italo answers (italoinviaggio.italotreno.it), computed from the timetable and the clock in
// the formats the app's parsers read.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import java.util.ArrayList;
import java.util.List;
import stubserver.Timetable.Run;
import stubserver.Timetable.Train;

final class Italo {
    private Italo() {
    }

    /** Null means 404. */
    static StubServer.Resp answer(String path, String query, long now) {
        String p = path.toLowerCase();
        if (p.startsWith("/it/treno/")) return StubServer.html(trainPage(path.substring(10).trim()));
        if (p.equals("/api/ricercatrenoservice")) return StubServer.json(schedule(StubServer.param(query, "TrainNumber"), now));
        if (p.equals("/sitecore/it/italo/pagine/default.aspx")) return StubServer.html(runningPage(now));
        if (p.equals("/sitecore/it/italo/pagine/treno.aspx")) return StubServer.html(detailPage(StubServer.param(query, "nt"), now));
        return null;
    }

    static Train find(String number) {
        if (number == null) return null;
        for (Train t : Timetable.TRAINS) if (t.italo() && t.number().equals(number.trim())) return t;
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    /** The train page: carries the hidden trainNumber field only for a known train. */
    static String trainPage(String number) {
        Train t = find(number);
        if (t == null) return page("Italo - treno non trovato", "<p>Nessun treno trovato con il numero indicato.</p>");
        return page("Italo " + t.number(), "<div id=\"app\" v-init:trainnumber=\"" + t.number() + "\">\n"
                + "<input type=\"hidden\" id=\"trainNumber\" value=\"" + t.number() + "\" />\n<h1>Italo " + t.number()
                + "</h1>\n<p>" + t.origin().name() + " - " + t.destination().name() + "</p>\n</div>");
    }

    /** Italo status word as the pages show it: "orario", "ritardo N min" or "ANTICIPO N min". */
    static String delayText(int minutes) {
        return minutes == 0 ? "orario" : minutes > 0 ? "ritardo " + minutes + " min" : "ANTICIPO " + -minutes + " min";
    }

    /** A time as the service writes it, "/Date(epoch ms)/"; null for none. */
    private static String date(long millis) {
        return millis < 0 ? null : "/Date(" + millis + ")/";
    }

    /** JSON schedule: times in the "/Date(ms)/" form, "previsto" = scheduled + delay. */
    static Json.Raw schedule(String number, long now) {
        Train t = find(number);
        if (t == null) return obj("TrainNumber", number, "TrainStops", arr(List.of()));
        Run r = new Run(t, now);
        List<Object> stops = new ArrayList<>();
        for (int i = 0; i < r.size(); i++) {
            int late = r.departed() ? r.delay(i) : 0;
            long arr = r.schedArr(i), dep = r.schedDep(i);
            stops.add(obj("StationCode", r.stop(i).station().code(), "StationName", r.stop(i).station().name(),
                    "ArrivalTime", date(arr), "DepartureTime", date(dep),
                    "ArrivalTimePrevistoInfomobilit", date(arr < 0 ? arr : arr + late * 60_000L),
                    "DepartureTimePrevistoInfomobilit", date(dep < 0 ? dep : dep + late * 60_000L),
                    "Platform", r.stop(i).platform(), "Reached", r.passed(i)));
        }
        return obj("TrainNumber", t.number(), "BoardingInfo", t.origin().name(), "DestinationInfo", t.destination().name(),
                "Delay", r.delayNow(), "Status", delayText(r.delayNow()), "TrainStops", arr(stops));
    }

    /** The list of today's Italo trains: "Italo&nbsp;{n}&nbsp;&nbsp;" per train. */
    static String runningPage(long now) {
        StringBuilder b = new StringBuilder("<table class=\"treni\">\n");
        for (Train t : Timetable.TRAINS) {
            if (!t.italo()) continue;
            Run r = new Run(t, now);
            String state = !r.departed() ? "non partito" : r.arrived() ? "arrivato" : delayText(r.delayNow());
            b.append("<tr><td>Italo&nbsp;").append(t.number()).append("&nbsp;&nbsp;</td><td>")
                    .append(t.origin().name()).append(" - ").append(t.destination().name()).append("</td><td>")
                    .append(state).append("</td></tr>\n");
        }
        return page("Italo in viaggio", b.append("</table>").toString());
    }

    /**
     * The detail page: "dettaglio_treno" (number - origin, third span = status), "tabs" (one li per
     * stop; a reached stop has no link) and "tab_container" (one div per stop with its table).
     */
    static String detailPage(String number, long now) {
        Train t = find(number);
        if (t == null) return page("Italo - treno non trovato", "<div class=\"errore\">Treno non trovato</div>");
        Run r = new Run(t, now);
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"dettaglio_treno\">\n<div class=\"evidenza\">").append(t.number()).append(" - ")
                .append(t.origin().name()).append("</div>\n<span>Destinazione ").append(t.destination().name())
                .append("</span><span>Stato:</span><span>").append(delayText(r.delayNow())).append("</span>\n</div>\n");
        b.append("<ul class=\"tabs\">\n");
        for (int i = 0; i < r.size(); i++) {
            String name = r.stop(i).station().name();
            b.append(r.passed(i) ? "<li><div>" + name + "</div></li>\n"
                    : "<li><div><a href=\"#fermata" + i + "\">" + name + "</a></div></li>\n");
        }
        b.append("</ul>\n<div class=\"tab_container\">\n");
        for (int i = 0; i < r.size(); i++) {
            long time = i == r.size() - 1 ? r.schedArr(i) : r.schedDep(i);
            String late = r.passed(i) ? delayText(r.delay(i)) : "&nbsp;";
            String arrival = r.schedArr(i) < 0 ? "&nbsp;" : Timetable.format(r.schedArr(i), "HH.mm");
            String platform = r.actualPlatform(i) == null ? r.stop(i).platform() : r.actualPlatform(i);
            b.append("<div id=\"fermata").append(i).append("\"><table class=\"dettaglio_fermata\"><tbody>\n")
                    .append("<tr><td>&nbsp;</td><td>Orario</td><td>Stato</td></tr>\n")
                    .append("<tr><td>").append(i == r.size() - 1 ? "Arrivo" : "Partenza").append("</td><td>")
                    .append(Timetable.format(time, "HH.mm")).append("</td><td>").append(late).append("</td></tr>\n")
                    .append("<tr><td>Arrivo</td><td>").append(arrival).append("</td><td>&nbsp;</td></tr>\n")
                    .append("<tr><td>Binario</td><td>").append(platform).append("</td><td>&nbsp;</td></tr>\n")
                    .append("</tbody></table></div>\n");
        }
        b.append("</div>");
        return page("Italo " + t.number(), b.toString());
    }
}
