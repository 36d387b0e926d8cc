/*
 * Customizes the SDK's area search screen: a prefecture spinner, a city spinner and a search
 * button. Choosing a prefecture goes through onPrefectureSelected. City lists are fetched by
 * triggerCityRequest, which tags each request with its prefecture code and drops any reply for a
 * code that is no longer the latest. onClickSearch reads both spinners, logs the search, saves it
 * to history and passes the choice to the hosting activity. Failed prefecture or city loads show
 * an indefinite snackbar whose action repeats the same request.
 */
package jp.quavalor.ibox.sample.ui.appbox.store.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCitiyListResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefectureListResponse
import jp.quavalor.appbox.store.ui.fragment.AppboxStorePrefectureFragment
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStorePrefectureActivity

import app.store.adapters.PrefectureSpinnerAdapter

class CustomAppboxStorePrefectureFragment : AppboxStorePrefectureFragment() {

    /**
     * The spinner and button fields are only assigned when view is non-null, yet the adapter setup
     * below uses them unconditionally.
     */
    override fun initLayout() {
        view?.let {
            prefectureSpinner = it.findViewById(R.id.appbox_store_search_prefecture_spinner)
            citySpinner = it.findViewById(R.id.appbox_store_search_city_spinner)
            searchButton = it.findViewById(R.id.appbox_store_search_search_button)
            searchButton.setOnClickListener { onClickSearch() }
        }
        // Adapter
        prefectureAdapter = PrefectureSpinnerAdapter(requireContext(), arrayListOf())
        prefectureSpinner.adapter = prefectureAdapter
        prefectureSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The selected position is mapped to the adapter's itemList entry, which is cast to
            // PrefectureAdapterItem.
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) = onPrefectureSelected(prefectureAdapter.itemList[position] as PrefectureAdapterItem)

            // With nothing selected, search stays disabled.
            override fun onNothingSelected(parent: AdapterView<*>?) { searchButton.isEnabled = false }
        }
        cityAdapter = PrefectureSpinnerAdapter(requireContext(), arrayListOf())
        citySpinner.adapter = cityAdapter
    }

    override fun onAttach(context: Context) {
        // The title is set on attach, which requires the host to be an AppCompatActivity; the cast
        // throws otherwise.
        super.onAttach(context)
        (requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.appbox_store_prefecture_activity_title)
    }

    override fun onClickSearch() {
        val selectedItem = prefectureAdapter.itemList[prefectureSpinner.selectedItemPosition] as PrefectureAdapterItem
        // The city is null when the city list is empty, for example for a prefecture with no
        // cities loaded. Kotlin's toString on that null sends the text "null" to the tracking
        // call.
        val selectedCity = if(cityAdapter.itemList.isEmpty()) null else cityAdapter.itemList[citySpinner.selectedItemPosition] as PrefectureAdapterItem

        // トラックビューイベント
        AppboxTrackEventStore.areaSearch(requireContext(), selectedCity?.code.toString(), selectedItem.code.toString())
        // 検索履歴を保存
        saveSearchHistory(selectedItem, selectedCity)
        // Starting the list only while attached avoids using a null activity. The cast assumes
        // CustomAppboxStorePrefectureActivity hosts this fragment.
        if(activity != null) {
            val activity = activity as CustomAppboxStorePrefectureActivity
            activity.startStoreList(selectedItem, selectedCity)
        }
    }

    override fun onComplete(response: AppboxStorePrefectureListResponse) {
        super.onComplete(response)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_store_prefecture_fragment, container, false)
    }

    /**
     * The prefecture request's failure is moved to the UI thread before the snackbar is built.
     */
    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread { onLoadPrefectureError(e) }
    }

    override fun onLoadCityError(prefectureCode: String, e: AppboxError?) {
        // The reload action retries with the same prefecture code that failed.
        Snackbar.make(rootView!!, R.string.appbox_store_city_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .apply { setAction(R.string.appbox_store_reload) { triggerCityRequest(prefectureCode) } }
            .show()
    }

    override fun onLoadCityResponse(response: AppboxStoreCitiyListResponse) {
        super.onLoadCityResponse(response)
    }

    override fun onLoadPrefectureError(e: AppboxError?) {
        Snackbar.make(rootView!!, R.string.appbox_store_prefecture_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .apply { setAction(R.string.appbox_store_reload) { triggerPrefectureRequest() } }
            .show()
    }

    override fun onLoadPrefectureResponse(response: AppboxStorePrefectureListResponse) {
        super.onLoadPrefectureResponse(response)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPrefectureSelected(item: PrefectureAdapterItem) {
        super.onPrefectureSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun saveSearchHistory(prefecture: PrefectureAdapterItem, selectedCity: PrefectureAdapterItem?) {
        super.saveSearchHistory(prefecture, selectedCity)
    }

    override fun triggerCityRequest(prefectureCode: String) {
        isLoading = true
        // The latest code is recorded before sending. For example, if A is selected and then B,
        // A's late reply fails the check below and is dropped, and isLoading stays true until B's
        // reply arrives.
        requestedPrefectureCode = prefectureCode
        AppboxStoreClient.getCityList(requireContext(), prefectureCode, object : AppboxAsyncCallback<AppboxStoreCitiyListResponse> {
            override fun onComplete(response: AppboxStoreCitiyListResponse) {
                AppboxCoreUtil.runOnUiThread {
                    // This skips stale replies, so an older city list never overwrites the one for
                    // the current prefecture.
                    if (prefectureCode != requestedPrefectureCode) return@runOnUiThread
                    isLoading = false
                    onLoadCityResponse(response)
                }
            }

            override fun onError(e: AppboxError?) {
                AppboxCoreUtil.runOnUiThread {
                    // Stale errors are dropped in the same way, so no snackbar appears for a
                    // prefecture that is no longer selected.
                    if (prefectureCode != requestedPrefectureCode) return@runOnUiThread
                    isLoading = false
                    onLoadCityError(prefectureCode, e)
                }
            }
        })
    }

    override fun triggerPrefectureRequest() {
        super.triggerPrefectureRequest()
    }

}
