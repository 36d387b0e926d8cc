/*
 * A content-section fragment that inflates its own section layout and wires the reload button.
 * Every other override only calls the base class, so list loading, favorite handling and item
 * clicks behave as the base fragment defines them. A reload click first records a tracking action
 * with this fragment and the clicked view, then starts the base request.
 */
package app.content.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

class CustomSectionFragment : AppboxContentSectionFragment() {

    /**
     * attachToRoot is false, so the returned view is not yet added to container; the fragment
     * framework attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.appbox_content_section_fragment, container, false)

    override fun initLayout() {
        rootView.apply {
            findViewById<Button>(R.id.appbox_content_reload_button).apply {
                setOnClickListener { view ->
                    EventAction.setLambdaAction(arrayOf(this@CustomSectionFragment, view))
                    // This calls the base triggerRequest directly, skipping the override below, so
                    // any logic added to that override will not run on a reload click.
                    super@CustomSectionFragment.triggerRequest()
                }
            }
        }
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // フラグメントへ戻った時の処理を追加
    override fun onReturnFromContentDetail() {
        super.onReturnFromContentDetail()
    }

    // フェイバリットトグルクリック処理を追加
    override fun onClickFavorite(item: AppboxContentListItem, isFavorite: Boolean) {
        super.onClickFavorite(item, isFavorite)
    }

    // コンテンツクリック処理追加
    override fun onClickItem(item: AppboxContentListItem) {
        super.onClickItem(item)
    }

    // AppBoysコンテンツ一覧読み込み完了
    override fun onLoadResponse(response: AppboxContentListResponse) {
        super.onLoadResponse(response)
    }

    // AppBoysコンテンツ一覧読み込みエラー
    override fun onLoadError(error: AppboxError?) {
        super.onLoadError(error)
    }

    // フェイバリットステータス確認処理追加
    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    // フェイバリットステータス完了時処理追加
    override fun onComplete(response: AppboxContentListResponse) {
        super.onComplete(response)
    }

    // フェイバリットステータスエラー時処理追加
    override fun onError(error: AppboxError?) {
        super.onError(error)
    }
}
