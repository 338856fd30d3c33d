/*
 * Looks up trains, trips and stations through two remote sources and keeps recent trains and
 * stations in the local AppDb. Train-number searches go to the Trenitalia or the Italo source
 * depending on a flag, and their raw text replies are parsed into TrainResult lists. Trip searches
 * return a CalcolaViaggio whose solutions are rewritten in place for display and then filtered to
 * the requested departure slot by isInDepartureWindow. Station autocomplete text is split into
 * Station objects by SuggestionParser. saveTrainDetails and saveStation write on the io scheduler
 * and return nothing, while saveTrain returns a Single that the caller subscribes to.
 */
package com.selrolio.pannelloorariotreni.repository

import android.util.Log
import com.selrolio.pannelloorariotreni.TrainResult
import com.selrolio.pannelloorariotreni.api.ItaloRepository
import com.selrolio.pannelloorariotreni.db.AppDb
import com.selrolio.pannelloorariotreni.lookup.Station
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio
import com.selrolio.pannelloorariotreni.model.Soluzione
import io.reactivex.Flowable
import io.reactivex.Single
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Callable

/**
 * The Trenitalia API source is written fully qualified because its simple name matches this class.
 * The class keeps no state of its own: every call goes straight to the two sources or to the DAOs
 * of appDb.
 */
class TrenitaliaRepository(
        private val trenitaliaDataSource: com.selrolio.pannelloorariotreni.api.TrenitaliaRepository,
        private val italoDataSource: ItaloRepository,
        private val appDb: AppDb
) : TrainRepository {

    /**
     * The flag picks the source, and each source replies with one string. Italo results hold at
     * most one entry, while Trenitalia results hold one entry for each line that parses.
     */
    override fun getSearchResults(trainCode: String, isTrenitalia: Boolean): Single<ArrayList<TrainResult>> {
        return if (isTrenitalia) trenitaliaDataSource.searchTrainNumber(trainCode)
                .map { dataString -> parseTrenitaliaTrains(dataString) }
        else italoDataSource.getTrainInfo(trainCode)
                .map { dataString -> parseItaloTrains(dataString, trainCode) }
    }

    override fun calculateTrip(codp: String, codd: String, hour: String, dataFormatted: String): Single<CalcolaViaggio> {
        // Solutions are changed in place. Each duration and vehicle time is rewritten for display,
        // solutions outside the hour slot are dropped, and the same CalcolaViaggio object is
        // emitted. Vehicles of dropped solutions are rewritten too.
        return trenitaliaDataSource.searchSolutions(codp, codd, hour, dataFormatted)
                .map { calcolaViaggio ->
                    val newSolutions = ArrayList<Soluzione>()
                    for (soluzione in calcolaViaggio.solutions) {
                        // parser reads the duration as HH:mm and also writes the vehicle times as
                        // HH:mm. calendar is shared by both steps within one solution.
                        val parser = SimpleDateFormat("HH:mm", Locale.getDefault())
                        val calendar = Calendar.getInstance()
                        try {
                            // Example: the duration "02:35" parses in the default time zone and
                            // reads back as "ore: 2 minuti: 35". Any value that fails to parse
                            // becomes "-".
                            val durataDate = parser.parse(soluzione.duration)
                            calendar.time = durataDate
                            soluzione.duration = "ore: " + calendar.get(Calendar.HOUR_OF_DAY) + " minuti: " + calendar.get(Calendar.MINUTE)
                        } catch (ex: Exception) {
                            soluzione.duration = "-"
                        }

                        var vehicleIndex = 0
                        var firstDeparture = ""
                        for (vehicle in soluzione.vehicles) {

                            // Every vehicle after the first gets its origin copied into platform,
                            // while the first vehicle keeps its own platform.
                            if (vehicleIndex > 0)
                                vehicle.platform = vehicle.origin
                            // This is captured before the reformatting below overwrites
                            // departureTime. It therefore keeps the full date'T'time string that
                            // isInDepartureWindow splits on 'T'.
                            if (vehicleIndex == 0) firstDeparture = vehicle.departureTime

                            val inputParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                            try {
                                // Both times are parsed before anything is set. If either one
                                // fails, the vehicle keeps both raw strings, the delay and status
                                // copies are skipped and the error is swallowed.
                                val departureTime = inputParser.parse(vehicle.departureTime)
                                val arrivalTime = inputParser.parse(vehicle.arrivalTime)


                                calendar.time = departureTime
                                // Example: "…T07:30:00" is written back as "07:30".
                                vehicle.setDepartureTime(parser.format(calendar.getTime()))
                                calendar.time = arrivalTime
                                vehicle.setArrivalTime(parser.format(calendar.getTime()))

                                vehicle.setDelay(vehicle.getCategory())
                                vehicle.setStatus(vehicle.getCategoryDescription())

                                vehicle.setDepartureTime(extractTime(vehicle.departureTime))

                            } catch (ex: Exception) {
                            }

                            vehicleIndex++
                        }

                        // keep only solutions whose first departure falls in the requested time slot
                        if (isInDepartureWindow(hour, firstDeparture))
                            newSolutions.add(soluzione)


                    }

                    // The list is refilled rather than replaced, so solutions must be a mutable
                    // list. Kept solutions stay in their original order.
                    calcolaViaggio.solutions.clear()
                    calcolaViaggio.solutions.addAll(newSolutions)
                    calcolaViaggio


                }

    }


    /**
     * Returns lookup.Station items, which are a different type from the
     * com.selrolio.pannelloorariotreni.Station handled by saveStation and getRecentStations.
     */
    override fun getStationSuggestions(part: String): Single<ArrayList<Station>> {
        return trenitaliaDataSource.autocompleteStation(part)
                .map(SuggestionParser)
    }

    override fun getRecentTrains(): Flowable<List<TrainResult>> = appDb.trainResultDao().recentTrainResults

    /**
     * This method is not declared in TrainRepository, so only callers holding this concrete class
     * can use it. It subscribes on the io scheduler and returns at once, and the caller gets no
     * completion or error signal.
     */
    fun saveTrainDetails(code: String, resultIndex: Int, codiceTrenolungo: String, categoria: String, codStazione: String) {

        // When a row exists for code and resultIndex, its status, stationName and timestamp are
        // refreshed and the row is inserted again. Its stationCode is left as stored.
        appDb.trainResultDao().getTrainResult(code, resultIndex).flatMap { trainResult ->
            Single.fromCallable(Callable {
                trainResult.setStatus(categoria)
                trainResult.setStationName(codiceTrenolungo)
                trainResult.timestamp = Date().time
                appDb.trainResultDao().insert(trainResult)
            })

        }

                .onErrorResumeNext {
                    // Runs when the lookup fails or when the insert in the update path fails. It
                    // builds a new row that, unlike the update path, also sets stationCode from
                    // codStazione.
                    Single.fromCallable(Callable {
                        val trainResult = TrainResult()
                        trainResult.setTrainCode(code)
                        trainResult.setResultIndex(resultIndex)
                        trainResult.setStatus(categoria)
                        trainResult.setStationName(codiceTrenolungo)
                        trainResult.setStationCode(codStazione)
                        trainResult.timestamp = Date().time
                        appDb.trainResultDao().insert(trainResult)
                    })

                }
                .ignoreElement().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()


    }

    /**
     * Stamps updatedAt with the current time in milliseconds, then inserts on the io scheduler.
     * onErrorComplete drops any failure, so the caller never learns whether the write happened.
     */
    override fun saveStation(station: com.selrolio.pannelloorariotreni.Station) {
        io.reactivex.Completable.fromAction {
            station.setUpdatedAt(Date().time)
            appDb.stationDao().insert(station)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorComplete().subscribe()
    }

    /**
     * Emits whether train was already stored, then stores it (the search screen keeps each search
     * among the recent trains this way).
     */
    override fun saveTrain(train: TrainResult): Single<Boolean> = Single.create {
        // blockingGet waits for the lookup on the thread that subscribes, because no scheduler is
        // set here; that thread stays blocked until the lookup ends. Any lookup error, not only a
        // missing row, is read as not stored.
        val stored = appDb.trainResultDao().getTrainResult(train.trainCode, train.resultIndex)
                .map { true }.onErrorReturnItem(false).blockingGet()
        // The train is inserted whether or not it already existed. If the insert throws,
        // Single.create turns the exception into onError and onSuccess is never reached.
        appDb.trainResultDao().insert(train)
        it.onSuccess(stored)
    }

    override fun getRecentStations(): Flowable<List<com.selrolio.pannelloorariotreni.Station>> = appDb.stationDao().getRecentStations()


    /**
     * Returns one TrainResult with resultIndex 1 when the page holds either marker followed by
     * trainCode, and an empty list otherwise. No other field is read from the page. The whole
     * reply is logged at debug level first.
     */
    private fun parseItaloTrains(dataString: String, trainCode: String): ArrayList<TrainResult> {
        Log.d("TrenitaliaRepository", "data: $dataString")
        val list = ArrayList<TrainResult>()
        val result = TrainResult()
        if (dataString.contains("id=\"trainNumber\" value=\"$trainCode")
                || dataString.contains("v-init:trainnumber=\"$trainCode")) {
            result.setTrainCode(trainCode)
            result.setResultIndex(1)
            list.add(result)
        }
        return list
    }

    /**
     * Each line is a pipe-separated record. Even fields give the description, taken as the text
     * between the first and second '-' and trimmed; odd fields give the code and station code from
     * "code-station". All fields write to the same result, so when a line has more than one pair
     * the last one wins. Example: "A - B|123-X1" gives description "B", code "123" and station
     * code "X1". A line that throws, such as an empty trailing line whose only field has no '-',
     * is skipped.
     */
    private fun parseTrenitaliaTrains(dataString: String): ArrayList<TrainResult> {
        val list = ArrayList<TrainResult>()

        val lines = dataString.split("\n")

        for (line in lines)
            try {
                val result = TrainResult()

                val fields = line.split("|")

                val fieldsLen = fields.size
                for (i in 0 until fieldsLen) {
                    if (i % 2 == 0) {

                        result.setTrainDescription(fields[i].split("-")[1].trim { it <= ' ' })

                    } else {
                        val subFields = fields[i].split("-")
                        result.setTrainCode(subFields[0].trim())
                        result.setStationCode(subFields[1].trim())

                    }
                }

                list.add(result)
            } catch (ignored: Exception) {
            }

        return list
    }

    /**
     * Holds no state, so the single object serves every call.
     */
    private object SuggestionParser : io.reactivex.functions.Function<String, ArrayList<Station>> {


        override fun apply(it: String): ArrayList<Station> {

            // An empty input splits into one empty line, which is logged and skipped, so the
            // result is an empty list.
            val list = ArrayList<Station>()
            val suggestions = it.split("\n")

            for (suggestion in suggestions)
                try {
                    // Each line is "code|name". A line without '|' throws on fields[1] and is
                    // passed to Timber.e, then skipped.
                    val fields = suggestion.split("|")


                    val station = Station()
                    station.setCode(fields[0])
                    station.setName(fields[1])

                    list.add(station)
                } catch (ex: Exception) {
                    timber.log.Timber.e(ex)
                }

            return list
        }
    }


    /**
     * When dateTime has no 'T', indexOf gives -1, so the whole string is returned.
     */
    private fun extractTime(dateTime: String): String {

        try {
            // keeps everything after the first 'T'
            return dateTime.substring(dateTime.indexOf("T") + 1)

        } catch (ex: Exception) {
            return "N/A"
        }
    }


    /**
     * Parses only the part after 'T' as HH:mm:ss, so the Date lands on a fixed day; from and to
     * reuse that day's year, month and day so only the time of day is compared. Both bounds are
     * exclusive. Example: hour "…T06:00:00" with departure "…T07:30:00" returns true; 05:59:00 and
     * 08:59:00 themselves return false. The bounds' milliseconds are cleared, so a departure on a
     * bound is always left out. The evening slot ends at midnight (hour 24), so a departure in the
     * day's last minute is kept.
     */
    private fun isInDepartureWindow(hour: String, departureTime: String): Boolean {

        // departureTime must hold a 'T' followed by HH:mm:ss, and segment[1] is that time part.
        val segment = departureTime.split(Regex("T")).dropLastWhile { it.isEmpty() }.toTypedArray()


        var date: Date? = null
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        try {
            date = formatter.parse(segment[1])
            println(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = GregorianCalendar()


        calendar.time = date!!





        //filtra partenze tra le 00:00 e le 06:00
        if (hour.endsWith("T00:00:00", ignoreCase = true)) {

            // Night slot: the bounds are 00:00:00 and 06:00:00, both exclusive, so a departure at
            // exactly midnight is not kept. Only the suffix of hour is compared, so its date part
            // plays no role.
            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 6, 0, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true


            //filtra partenze tra le 06:00 e le 09:00
        } else if (hour.endsWith("T06:00:00", ignoreCase = true)) {

            val from = GregorianCalendar()
            // Each bound sits one minute before a round hour. For this slot, 08:58:59 is kept and
            // 08:59:00 is not.
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 5, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 8, 59, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true
        } else if (hour.endsWith("T09:00:00", ignoreCase = true)) {

            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 8, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 11, 59, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))

                return true
            //filtra partenze tra le 12:00 e le 15:00
        } else if (hour.endsWith("T12:00:00", ignoreCase = true)) {

            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 11, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 14, 59, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true
        } else if (hour.endsWith("T15:00:00", ignoreCase = true)) {

            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 14, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 17, 59, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true
            //filtra partenze tra le 18:00 e le 21:00
        } else if (hour.endsWith("T18:00:00", ignoreCase = true)) {


            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 17, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 20, 59, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true

        } else if (hour.endsWith("T21:00:00", ignoreCase = true)) {

            val from = GregorianCalendar()
            from.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 20, 59, 0)
            from.set(Calendar.MILLISECOND, 0)

            val to = GregorianCalendar()
            // The lenient GregorianCalendar accepts hour 24 and rolls it over to 00:00:00 of the
            // next day, which becomes the exclusive upper bound.
            to.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 24, 0, 0)
            to.set(Calendar.MILLISECOND, 0)

            if (calendar.after(from) and calendar.before(to))
                return true
        }

        // Also reached when hour ends in none of the seven slot suffixes, so an unknown slot
        // filters out every solution.
        return false
    }

}
