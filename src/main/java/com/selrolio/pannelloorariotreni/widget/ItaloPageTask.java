/*
 * Downloads the page for one train number, parses it with HtmlCleaner and returns a TrainRoute or
 * one of the Strings "Internet error", "parserError" or "Thread error". Parsing takes two passes
 * over the page. The li items under the "tabs" element each create one placeholder StopInfo. The
 * direct div children of "tab_container" then fill those placeholders by position, so the k-th div
 * updates the k-th stop. onPostExecute runs on the UI thread and hands a TrainRoute to
 * onItaloDetails and any String to showDataError.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.TrainRoute;
import com.selrolio.pannelloorariotreni.StopInfo;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds a TrainRoute, with one StopInfo per stop, from the HTML train page. Both setters must
 * run before execute(): with no widgetService the task returns "Thread error" and onPostExecute
 * does nothing, and a null trainNumber goes into the URL as "null".
 */
public class ItaloPageTask extends AsyncTask<Void, Void, Object> {
    private UpdateWidgetService widgetService;
    private String trainNumber;

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setWidgetService(UpdateWidgetService widgetService) {
        this.widgetService = widgetService;
    }

    @Override
    protected Object doInBackground(Void... v) {
        HttpURLConnection urlConnection;

        try {
            TrainRoute trainRoute = new TrainRoute();
            StringBuilder html = new StringBuilder("");

            // With no active network, the exception thrown below is outside the parser's try, so
            // it ends in the outer catch and the task returns "Thread error".
            ConnectivityManager connMgr = (ConnectivityManager) (widgetService.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!isConnected) {
                Log.d("ERROR", "internet non accessibile");
                throw new Exception("errorinternet");
            }

            // The same trainNumber fills both the nt and ntntv query parameters.
            URL requestURL = new URL("https://italoinviaggio.italotreno.it/SiteCore/IT/italo/Pagine/treno.aspx?nt=" + trainNumber + "&ntntv=" + trainNumber + "&xdm_e=http%3A%2F%2Fwww.italotreno.it&xdm_c=default766&xdm_p=1");
            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connecting and reading each wait up to 30 seconds; a timeout throws and also ends as
            // "Thread error".
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.connect();
            // A non-200 status returns "Internet error" before any parsing; onPostExecute treats
            // it like every other String.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Internet error";
            } else {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                // readLine drops line terminators, so lines are joined with nothing between them;
                // for example "Roma" and "Nord" on two lines become "RomaNord".
                while ((inputLine = reader.readLine()) != null) {
                    html.append(inputLine);
                }
                reader.close();
                urlConnection.disconnect();
            }

            String htmlDocument = html.toString();

            HtmlCleaner parser;
            TagNode node;
            try {
                parser = new HtmlCleaner();
                CleanerProperties properties = parser.getProperties();
                properties.setAllowHtmlInsideAttributes(false);
                properties.setAllowMultiWordAttributes(true);
                properties.setRecognizeUnicodeChars(true);
                properties.setOmitComments(true);

                node = parser.clean(htmlDocument);

                // The fourth argument false makes the class match case-insensitive. A missing
                // element leaves a null node, the next call throws, and the catch turns that into
                // "parserError".
                TagNode detailsNode = node.findElementByAttValue("class", "dettaglio_treno", true, false);
                TagNode trainNode = detailsNode.findElementByAttValue("class", "evidenza", true, false);
                String trainDetails = trainNode.getText().toString();
                // Example: the text "9901 - Milano" splits into "9901 " and " Milano", which are
                // stored as "9901" and "MILANO". Text without a hyphen makes index 1 throw and
                // yields "parserError".
                String[] partiArray = trainDetails.split("-");
                trainRoute.setTrainNumber(partiArray[0].trim().toUpperCase());
                trainRoute.setOrigin(partiArray[1].trim().toUpperCase());

                // The search is recursive, so index 2 is the third span in document order anywhere
                // under the details node. Fewer than three spans throw and yield "parserError".
                TagNode[] spanNodes = detailsNode.getElementsByName("span", true);
                System.out.println("span n: " + spanNodes.length);
                String destinazioneCorrente = spanNodes[2].getText().toString().trim();
                // A bare "orario", in any case, is expanded, so the stored destination becomes
                // "VIAGGIA IN ORARIO".
                if (destinazioneCorrente.equalsIgnoreCase("orario")) {
                    destinazioneCorrente = "Viaggia in " + destinazioneCorrente;
                }

                trainRoute.setDestination(destinazioneCorrente.trim().toUpperCase());

                //recuperiamo le fermate parsandole da text
                ArrayList<StopInfo> listaParziale = new ArrayList<>();
                trainRoute.setStops(new ArrayList<>());
                // Unlike the lookups above, this class match is case-sensitive. Each li becomes
                // one stop, the first pinned and the last suppressed; a single li gets both flags.
                TagNode listNode = node.findElementByAttValue("class", "tabs", true, true);
                TagNode[] tabItems = listNode.getElementsByName("li", true);
                for (int i = 0; i < tabItems.length; i++) {
                    StopInfo stop = new StopInfo();
                    // The leading space matches the " N/A" that replaces "&nbsp;" below, so
                    // unfilled and blank cells look the same.
                    stop.setViaStation(" N/A");
                    stop.setDestinationStation(" N/A");
                    stop.setDelay(" N/A");
                    stop.setDepartureTime(" N/A");
                    stop.setStatus(1);
                    if (i == 0) {
                        stop.setPinned(true);
                    }
                    if (i == tabItems.length - 1) {
                        stop.setSuppressed(true);
                    }
                    // Takes the first div anywhere under the li; an li without a div throws and
                    // yields "parserError".
                    TagNode tabDiv = tabItems[i].findElementByName("div", true);
                    // Only a direct a child of the div counts, and its text is used. Otherwise the
                    // div's whole text is used and the stop is marked secondary.
                    if (tabDiv.findElementByName("a", false) != null) {
                        stop.setTrainNumber(tabDiv.findElementByName("a", false).getText().toString().toUpperCase());
                    } else {
                        stop.setTrainNumber(tabDiv.getText().toString().toUpperCase());
                        stop.setSecondary(true);
                    }

                    listaParziale.add(stop);
                }

                //popoliamo le informazioni relative alle fermate
                TagNode stopsContainer = node.findElementByAttValue("class", "tab_container", true, true);
                // Only direct div children are taken. More divs than li items make
                // listaParziale.get(k) throw and yield "parserError"; fewer divs leave the later
                // stops at " N/A".
                TagNode[] stopDivs = stopsContainer.getElementsByName("div", false);
                TagNode singleStopTable;
                TagNode tableRow;
                Object[] cells;
                for (int k = 0; k < stopDivs.length; k++) {
                    singleStopTable = stopDivs[k].findElementByAttValue("class", "dettaglio_fermata", true, false);
                    // Only the first tbody match is used; no match makes tbod[0] throw.
                    Object[] tbod = singleStopTable.evaluateXPath("//tbody");
                    Object[] rowArr = ((TagNode) tbod[0]).evaluateXPath("//tr");
                    // Row 0 is skipped. Row 1 gives departure (cell 1) and delay (cell 2, if any),
                    // and row 3's cell 1 fills both destination and via station. The inner loop
                    // writes only when a row has at least two cells, and the value does not depend
                    // on m.
                    for (int l = 1; l < rowArr.length; l++) {
                        tableRow = (TagNode) rowArr[l];
                        cells = tableRow.evaluateXPath("//td");
                        if (l == 1) {
                            for (int m = 1; m < cells.length; m++) {
                                // String.replace substitutes every "&nbsp;"; for example
                                // "10:05&nbsp;" becomes "10:05 N/A".
                                listaParziale.get(k).setDepartureTime(((TagNode) cells[1]).getText().toString().replace("&nbsp;", " N/A"));
                                if (cells.length > 2) listaParziale.get(k).setDelay(((TagNode) cells[2]).getText().toString().replace("&nbsp;", " N/A"));
                            }
                        }

                        if (l == 3) {
                            for (int m = 1; m < cells.length; m++) {
                                // Destination and via station receive the same text from cell 1.
                                listaParziale.get(k).setDestinationStation(((TagNode) cells[1]).getText().toString().replace("&nbsp;", " N/A"));
                                listaParziale.get(k).setViaStation(((TagNode) cells[1]).getText().toString().replace("&nbsp;", " N/A"));
                            }
                        }
                    }
                }

                // Stops are attached only after every row parses; on failure trainRoute is dropped
                // and a String is returned.
                trainRoute.getStops().addAll(listaParziale);
            } catch (Exception e) {
                // Every failure after the download, whether a missing element or a bad index, ends
                // here with this one log line.
                Log.e("listacalciatoriAsynk", "problemi recupero pagina html");

                return "parserError";
            }

            return trainRoute;
        } catch (Exception e) {
            // Reached for a missing network, a null widgetService, or connection and read errors
            // during the download.
            return "Thread error";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object dataObj) {
        // Exceptions thrown by either callback are caught and only logged, so they do not
        // propagate out of this UI-thread callback.
        try {
            if (widgetService != null) {
                // doInBackground returns only a TrainRoute or a String, so neither null test
                // changes the outcome.
                if (dataObj != null && dataObj instanceof TrainRoute) {
                    widgetService.onItaloDetails((TrainRoute) dataObj);
                } else if (dataObj != null && dataObj instanceof String) {
                    widgetService.showDataError();
                }
            }
        } catch (Exception e) {
            Log.d("Eccezione thread", "Catturata!" + e.getMessage());
        }
    }
}
