package marketing

import androidx.fragment.app.Fragment
import jp.quavalor.appbox.marketing.sdk.ui.AppboxMarketingUiNavigator
import jp.quavalor.appbox.marketing.sdk.ui.fragment.AppboxInfoSectionFragment

/*
 * マーケティングに関する遷移処理を必要に応じて変更する場合は，このクラスに実装します．
 */
class MarketingNavigator : AppboxMarketingUiNavigator() {

    // お知らせのセクション表示
    override fun getInfoSectionFragment(itemCount: Int, categoryName: String?): Fragment =
        AppboxInfoSectionFragment.newInstance(itemCount, categoryName)
}
