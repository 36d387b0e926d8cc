/*
 * Lets the user pick a prefecture and optionally a city from two spinners, then starts a store
 * search for that area. After the view is created, the spinners are bound and the prefecture list
 * is requested with the fragment itself as callback; results are moved to the UI thread and loaded
 * into the prefecture adapter. Picking a prefecture clears the city list and requests its cities,
 * with isLoading and requestedPrefectureCode deciding which city replies still apply. Search
 * records a tracking event, saves a history entry and passes both items to the host activity. Load
 * failures show an indefinite Snackbar whose action retries the request.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.AppboxStoreUtils
import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem
import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCitiyListResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefectureListResponse
import jp.quavalor.appbox.store.ui.AppboxStorePrefectureActivity
import jp.quavalor.appbox.store.ui.adapter.AppboxStorePrefectureCityAdapter

/**
 * StorePrefectureFragment
 */
open class AppboxStorePrefectureFragment : Fragment(),
    AppboxAsyncCallback<AppboxStorePrefectureListResponse> {
    lateinit var prefectureAdapter: AppboxStorePrefectureCityAdapter
    lateinit var cityAdapter: AppboxStorePrefectureCityAdapter

    lateinit var rootView: ViewGroup

    lateinit var prefectureSpinner: Spinner
    lateinit var citySpinner: Spinner
    lateinit var searchButton: Button

    /**
     * True from the start of a city request until a reply for the code still in
     * requestedPrefectureCode arrives; replies for older codes leave it set.
     */
    var isLoading = false
    /**
     * Code of the most recent city request; city callbacks compare their own code against it to
     * drop replies that no longer apply.
     */
    var requestedPrefectureCode: String? = null

    /**
     * The cast throws ClassCastException if the host activity is not an AppCompatActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.appbox_store_prefecture_activity_title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_store_prefecture_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept as the anchor view for the error Snackbars.
        rootView = view as ViewGroup
        // Must come before the request, because the reply writes into prefectureAdapter, which
        // initLayout creates.
        initLayout()
        triggerPrefectureRequest()
    }

    override fun onPause() {
        super<Fragment>.onPause()
        AppboxTrackEventStore.areaDisappear(requireContext())
    }

    override fun onResume() {
        super<Fragment>.onResume()
        AppboxTrackEventStore.areaAppear(requireContext())
    }

    open fun initLayout() {
        // ビューの設定
        view?.let {
            prefectureSpinner =
                it.findViewById(R.id.appbox_store_search_prefecture_spinner)
            citySpinner = it.findViewById(R.id.appbox_store_search_city_spinner)
            searchButton = it.findViewById(R.id.appbox_store_search_search_button)

            // ボタンのクリックリスナーの設定
            searchButton.setOnClickListener { clicked ->
                EventAction.setLambdaAction(arrayOf<Any?>(this, clicked))
                onClickSearch()
            }
        }

        // 都道府県スピナーの設定
        prefectureAdapter = AppboxStorePrefectureCityAdapter(requireContext(), mutableListOf())
        prefectureSpinner.adapter = prefectureAdapter
        prefectureSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Position indexes the adapter's own itemList, so the cast relies on every entry
                // being a PrefectureAdapterItem.
                val item = prefectureAdapter.itemList[position] as PrefectureAdapterItem
                onPrefectureSelected(item)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                searchButton.isEnabled = false
            }
        }

        // 市区町村スピナーの設定
        cityAdapter = AppboxStorePrefectureCityAdapter(requireContext(), mutableListOf())
        citySpinner.adapter = cityAdapter
    }

    open fun triggerPrefectureRequest() {
        AppboxStoreClient.getPrefectureList(requireContext(), this)
    }

    open fun onLoadPrefectureResponse(response: AppboxStorePrefectureListResponse) {
        val list = AppboxStoreUtils.createPrefectureSpinnerItems(
            requireContext(), response.prefectures
        )
        prefectureAdapter.addAll(list)
    }

    override fun onComplete(response: AppboxStorePrefectureListResponse) {
        // The reply may arrive off the main thread, so it is posted to the UI thread; a null
        // context means the fragment has been detached, and the reply is dropped.
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            onLoadPrefectureResponse(response)
        }
    }

    open fun onPrefectureSelected(item: PrefectureAdapterItem) {
        // An entry with a null code disables search and starts no city request.
        searchButton.isEnabled = item.code != null
        cityAdapter.clear()

        if (item.code != null) {
            // While a city request for this prefecture is pending, a new selection only clears the
            // city list; another prefecture gets its own request.
            if (!isLoading || item.code != requestedPrefectureCode) {
                // Example: selecting A starts a request for A; selecting A again before it answers
                // is skipped; selecting B requests B and makes B current, so A's late reply is
                // dropped; selecting A again while B loads requests A anew.
                triggerCityRequest(item.code!!)
            }
        }
    }

    open fun triggerCityRequest(prefectureCode: String) {
        // Set before the request so reselecting the same prefecture while cities are loading starts
        // no second request.
        isLoading = true
        // Overwriting this is what makes earlier in-flight requests stale.
        requestedPrefectureCode = prefectureCode

        AppboxStoreClient.getCityList(requireContext(), prefectureCode, object : AppboxAsyncCallback<AppboxStoreCitiyListResponse> {
                override fun onComplete(response: AppboxStoreCitiyListResponse) {
                    AppboxCoreUtil.runOnUiThread {
                        // Exits if the fragment is detached, where requireContext would throw, or
                        // if a newer prefecture was requested meanwhile; in the stale case
                        // isLoading keeps its value.
                        if (context == null || prefectureCode != requestedPrefectureCode) return@runOnUiThread
                        isLoading = false
                        onLoadCityResponse(response)
                    }
                }

                override fun onError(e: AppboxError?) {
                    AppboxCoreUtil.runOnUiThread {
                        if (context == null || prefectureCode != requestedPrefectureCode) return@runOnUiThread
                        isLoading = false
                        // The code is passed on so the retry action can request the same
                        // prefecture again.
                        onLoadCityError(prefectureCode, e)
                    }
                }
            })
    }

    /**
     * Reached only for the current prefecture, after onPrefectureSelected has already cleared the
     * city list.
     */
    open fun onLoadCityResponse(response: AppboxStoreCitiyListResponse) {
        val list = AppboxStoreUtils.createCitySpinnerItems(requireContext(), response.cities)
        cityAdapter.addAll(list)
    }

    open fun onLoadCityError(prefectureCode: String, e: AppboxError?) {
        Snackbar.make(rootView, R.string.appbox_store_city_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.appbox_store_reload) {
                EventAction.setLambdaAction(arrayOf<Any?>(this, prefectureCode, it))
                // Retrying makes this captured code the current request again, whatever prefecture
                // the spinner now shows.
                triggerCityRequest(prefectureCode)
            }
            .show()
    }

    /**
     * Failure path of the prefecture request started in triggerPrefectureRequest.
     */
    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            onLoadPrefectureError(e)
        }
    }

    open fun onLoadPrefectureError(e: AppboxError?) {
        Snackbar.make(rootView, R.string.appbox_store_prefecture_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.appbox_store_reload) {
                EventAction.setLambdaAction(arrayOf<Any?>(this, it))
                triggerPrefectureRequest()
            }
            .show()
    }

    open fun onClickSearch() {
        val prefectureAdapterItem = prefectureAdapter.itemList[prefectureSpinner.selectedItemPosition] as PrefectureAdapterItem
        // The city is null when the city list is empty, for example while cities load or after a
        // failed request, so the search covers the whole prefecture.
        val cityAdapterItem = if (cityAdapter.itemList.isEmpty()) {
            null
        } else {
             cityAdapter.itemList[citySpinner.selectedItemPosition] as PrefectureAdapterItem
        }

        // Kotlin's toString on a null code yields the text "null", so a search without a city
        // sends "null" as the city value.
        AppboxTrackEventStore.areaSearch(
            requireContext(), cityAdapterItem?.code.toString(), prefectureAdapterItem.code.toString()
        )
        saveSearchHistory(prefectureAdapterItem, cityAdapterItem)
        // Hands off only while attached; the cast assumes the host is an
        // AppboxStorePrefectureActivity.
        if (activity != null) {
            (activity as AppboxStorePrefectureActivity).startStoreList(
                prefectureAdapterItem, cityAdapterItem
            )
        }
    }

    open fun saveSearchHistory(
        prefecture: PrefectureAdapterItem,
        city: PrefectureAdapterItem?
    ) {
        // City-level history only when the city has a code; no city, or a city item with a null
        // code, saves a prefecture-only entry.
        val history = if (city?.code != null) {
            AppboxStoreSearchHistory.cityOf(
                prefecture.code, prefecture.name, city.code, city.name
            )
        } else {
            AppboxStoreSearchHistory.prefectureOf(prefecture.code, prefecture.name)
        }

        AppboxStoreClient.saveSearchHistory(requireContext(), history)
    }
}
