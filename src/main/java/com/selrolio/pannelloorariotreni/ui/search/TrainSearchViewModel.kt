/*
 * Connects the train-search screens to TrainRepository through RxJava and hands each result to the
 * UI as LiveData, wrapped in OneTimeEvent and Resource. Station autocomplete goes through a single
 * long-lived PublishSubject chain that is built in init. Trip searches and train searches start a
 * new subscription on each call, raise the shared loading flag when subscribed, and clear it when
 * a result or an error arrives. Every subscription is collected in one CompositeDisposable, which
 * onCleared disposes.
 */
package com.selrolio.pannelloorariotreni.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selrolio.pannelloorariotreni.TrainResult
import com.selrolio.pannelloorariotreni.lookup.Station
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio
import com.selrolio.pannelloorariotreni.repository.TrainRepository
import com.selrolio.pannelloorariotreni.resource.OneTimeEvent
import com.selrolio.pannelloorariotreni.resource.Resource
import com.selrolio.pannelloorariotreni.resource.livedata.toLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class TrainSearchViewModel(private val repoTrenitalia: TrainRepository) : ViewModel() {

    /**
     * The first string is the tag of the requesting field and the second is the trimmed query, so
     * suggestions can be routed back to that field.
     */
    private var autoCompletePublishSubject = PublishSubject.create<Pair<String, String>>() // publish subject / string + current txt

    /**
     * Holds the autocomplete, save, trip and train-search subscriptions so they can all be
     * disposed together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Both getLoading and getLoadingStatus return this same instance.
     */
    private val loading: MutableLiveData<Boolean> = MutableLiveData()

    private val mutableTrainsResult = MutableLiveData<OneTimeEvent<Resource<ArrayList<TrainResult>>>>()

    /**
     * A read-only view of mutableTrainsResult, handed out by getTrainSearchResult.
     */
    private val trainsResult: LiveData<OneTimeEvent<Resource<ArrayList<TrainResult>>>> = mutableTrainsResult

    /**
     * The repository stream is only subscribed the first time getLastTrains is read.
     */
    private val trains: LiveData<List<TrainResult>> by lazy {
        repoTrenitalia.getRecentTrains()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toLiveData()
    }

    /**
     * Like trains, this is subscribed only the first time getLastStations is called.
     */
    private val stationsSearched: LiveData<List<com.selrolio.pannelloorariotreni.Station>> by lazy {
        repoTrenitalia.getRecentStations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toLiveData()
    }

    private val travelResult: MutableLiveData<OneTimeEvent<Resource<CalcolaViaggio>>> = MutableLiveData()

    /**
     * The first value of the pair is the tag given to loadStationSuggestions.
     */
    private val searchResults: MutableLiveData<OneTimeEvent<Resource<Pair<String, ArrayList<Station>>>>> = MutableLiveData()

    init {
        setupAutoComplete()
    }

    /**
     * Posts the search result first, then persists it only when exactly one train came back,
     * stamped with the current time; a failed save is turned into false and ignored.
     */
    private fun publishTrains(list: ArrayList<TrainResult>) {
        loading.postValue(false)
        mutableTrainsResult.postValue(OneTimeEvent(Resource.FACTORY.success(list)))
        // A train picked from several in the chooser is saved by DetailTrenoActivity instead.
        if (list.size == 1) {
            list[0].timestamp = Date().time
            val disposable = repoTrenitalia.saveTrain(list[0])
                    .onErrorReturnItem(false)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            disposable.addTo(disposables)
        }
    }

    /**
     * Removes the leading run of char, compared case-insensitively, and stops at the first other
     * character. For example, "00420" with "0" gives "420", and a string made only of char becomes
     * "".
     */
    private fun stripLeading(test: String, char: String): String {
        var campo = test
        var notStripped = true
        for (index in 0 until test.length) {
            if (notStripped) {
                if (test[index].toString().equals(char, true)) {
                    campo = campo.substring(1, campo.length)
                } else {
                    notStripped = false
                }
            }
        }
        return campo
    }

    /**
     * "-1" is the code getStationCode returns when no name matched, and an empty day means none
     * was chosen.
     */
    private fun isInvalidInput(partenza: String, arrivo: String, giorno: String): Boolean {
        return partenza.equals("-1", true) || arrivo.equals("-1", true) || giorno.equals("", true)
    }

    /**
     * Errors are replaced by an empty list, so a failed lookup yields no suggestions instead of
     * ending the autocomplete stream.
     */
    private fun searchStations(pair: Pair<String, String>): Observable<Pair<String, ArrayList<Station>>> {
        val tag = pair.first
        return repoTrenitalia
                .getStationSuggestions(pair.second)
                .onErrorReturnItem(ArrayList())
                .map { Pair(tag, it) }
                .toObservable()
    }

    private fun setupAutoComplete() {
        // Emits only after 200 ms without typing, skips a pair equal to the previous one, and lets
        // switchMap drop a lookup still in flight when a newer query arrives.
        val disposable = autoCompletePublishSubject
                .debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                // only queries of at least two characters are searched
                .filter { it.second.length >= 2 }
                .switchMap { searchStations(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            searchResults.postValue(OneTimeEvent(Resource.FACTORY.success(it)))
                        },
                        {
                            // An error here ends this subscription, so later queries are not
                            // searched.
                            timber.log.Timber.e(it, "Failed to get search results")
                            searchResults.postValue(OneTimeEvent(Resource.FACTORY.error(Exception(it))))
                        })

        disposable.addTo(disposables)
    }

    /**
     * Maps the UI time slots 1 to 6 to three-hour steps starting at 06:00, and any other slot to
     * midnight. For example, slot 3 gives "T12:00:00".
     */
    private fun timeForSlot(slot: Int): String {
        return when (slot) {
            1 -> "T06:00:00"
            2 -> "T09:00:00"
            3 -> "T12:00:00"
            4 -> "T15:00:00"
            5 -> "T18:00:00"
            6 -> "T21:00:00"
            else -> "T00:00:00"
        }
    }

    /**
     * Reverses the order of three dash-separated parts and trims each one. For example, "01 - 02 -
     * 03" gives "03-02-01". Input with fewer than three parts throws.
     */
    private fun reverseDate(sequence: CharSequence): String {
        var spezzato = sequence.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return spezzato[2].trim() + "-" + spezzato[1].trim() + "-" + spezzato[0].trim()
    }

    fun searchSolutions(partenza: String, arrivo: String, partenzamodellist: ArrayList<Station>,
                      arrivomodellist: ArrayList<Station>, orario: Int, giornoStringa: String) {
        val codicePartenza = getStationCode(partenza, partenzamodellist)
        val codiceArrivo = getStationCode(arrivo, arrivomodellist)

        // The day picker's placeholder text becomes empty here, so a day that was never chosen
        // fails validation.
        val giorno = giornoStringa.toString().replace("Scegli giorno", "")

        if (isInvalidInput(codicePartenza, codiceArrivo, giorno)) {
            travelResult.postValue(OneTimeEvent(Resource.FACTORY.error(Exception("invalid input"))))
            return
        }

        if (!(codicePartenza.equals("-1", true) || codiceArrivo.equals("-1", true))) {
            val trackTime = timeForSlot(orario)
            // Reads the original string; once validation has passed, it holds a real day.
            val trackDate = reverseDate(giornoStringa.toString())
            timber.log.Timber.d("startSearchViaggio", codicePartenza, codiceArrivo, trackTime, trackDate)
            val deferred = repoTrenitalia
                    .calculateTrip(codicePartenza, codiceArrivo, trackTime, trackDate)
                    .doOnSubscribe { getLoading().postValue(true) }
                    .doOnError { getLoading().postValue(false) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            // The first lambda receives the error and the second receives the computed trip.
            val insertDisposisable = deferred.subscribeBy(
                    {
                        getLoading().postValue(false)
                        travelResult.postValue(OneTimeEvent(Resource.FACTORY.error(Exception(it))))
                    },
                    { value ->
                        getLoading().postValue(false)
                        travelResult.postValue(OneTimeEvent(Resource.FACTORY.success(value)))
                    }
            )
            insertDisposisable.addTo(disposables)
        }
    }

    /**
     * This also disposes the autocomplete subscription, so loadStationSuggestions has no effect after
     * clearing.
     */
    override fun onCleared() {
        super.onCleared()
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    fun saveLastStation(stationtopass: com.selrolio.pannelloorariotreni.Station) {
        repoTrenitalia.saveStation(stationtopass)
    }

    fun getTravelSolutions(): MutableLiveData<OneTimeEvent<Resource<CalcolaViaggio>>> {
        return travelResult
    }

    fun getLastTrains(): LiveData<List<TrainResult>> {
        return trains
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getStationSuggestions(): MutableLiveData<OneTimeEvent<Resource<Pair<String, ArrayList<Station>>>>> {
        return searchResults
    }

    fun loadStationSuggestions(query: String, tagView: String) {
        // The tag is placed first to match the pair order that setupAutoComplete and
        // searchStations expect.
        autoCompletePublishSubject.onNext(Pair(tagView, query.trim()))
    }

    fun getTrainSearchResult(): LiveData<OneTimeEvent<Resource<ArrayList<TrainResult>>>> {
        return trainsResult
    }

    fun getLoadingStatus(): MutableLiveData<Boolean> {
        return loading
    }

    /**
     * Returns the stored code of the first station whose name matches case-insensitively, or "-1"
     * when none matches or the list is empty.
     */
    fun findStationCode(nome: String, model: ArrayList<Station>): String {
        var campo = "-1"
        var found = false
        for (index in model.indices) {
            if (!found) {
                if (nome.equals(model[index].name, true)) {
                    campo = model[index].code
                    found = true
                }
            }
        }
        return campo
    }

    /**
     * Uses the same lookup as findStationCode, then removes every "S" and any leading zeros. For
     * example, "S01700" gives "1700", and "-1" passes through unchanged.
     */
    fun getStationCode(nome: String, model: ArrayList<Station>): String {
        var campo = "-1"
        var found = false
        for (index in model.indices) {
            if (!found) {
                if (nome.equals(model[index].name, true)) {
                    campo = model[index].code
                    found = true
                }
            }
        }
        return stripLeading(campo.replace("S", ""), "0")
    }

    fun getLastStations(): LiveData<List<com.selrolio.pannelloorariotreni.Station>> {
        return stationsSearched
    }

    /**
     * A successful result goes through publishTrains, and a failure is posted to the train result
     * as an error.
     */
    fun searchTrain(trainCode: String, isTrenitalia: Boolean) {
        val deferred = repoTrenitalia
                .getSearchResults(trainCode, isTrenitalia)
                .doOnSubscribe { getLoading().postValue(true) }
                .doOnError { getLoading().postValue(false) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val insertDisposisable = deferred.subscribeBy(
                {
                    getLoading().postValue(false)
                    mutableTrainsResult.postValue(OneTimeEvent(Resource.FACTORY.error(Exception(it))))
                },
                { result -> publishTrains(result) }
        )
        insertDisposisable.addTo(disposables)
    }
}
