/*
 * Picks the fragment that displays each published layout block or tab, and builds the intent that
 * opens the layout screen. Block fragments are chosen by block kind, and for dynamic blocks also
 * by target, with section fragments taken from AppboxCoreUtil. An unmatched kind or target, or a
 * missing sub-object, yields null, while the tab version always returns a fragment.
 */
package jp.quavalor.appbox.telretor.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.telretor.sdk.BlockKind
import jp.quavalor.appbox.telretor.sdk.DynamicObjectTarget
import jp.quavalor.appbox.telretor.sdk.LayoutKind
import jp.quavalor.appbox.telretor.sdk.blockKindOf
import jp.quavalor.appbox.telretor.sdk.getLayoutKind
import jp.quavalor.appbox.telretor.sdk.getTarget
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutMemberCardObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorBlocksFragment
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorCarouselFragment
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorStaticBlockFragment
import jp.quavalor.appbox.telretor.ui.fragment.AppboxWebViewFragment

class AppboxTelretorUiManager {
	companion object {

		@JvmStatic
		fun getTelretorActivityIntent(context: Context, screenPattern: String, inStoreMessage: String?): Intent {
			// screenPattern becomes the activity's screen code, which is stored under
			// KEY_SCREEN_CODE.
			return AppboxTelretorActivity.createIntent(context, screenPattern, inStoreMessage)
		}

		@JvmStatic
		fun getFragment(block: AppboxPublishedLayoutBlock): Fragment? {
			// For example, a MEMBERCARD block whose memberCardObject is null gives null rather
			// than a fragment.
			return when (block.blockKindOf()) {
				BlockKind.MEMBERCARD -> {
					block.memberCardObject?.let {
						getMemberCardFragment(it)
					}
				}
				BlockKind.CAROUSEL -> {
					AppboxTelretorCarouselFragment.newInstance(block)
				}
				// Inside run, categoryId, itemCount and columnCount come from the dynamic object,
				// and a null dynamicObject makes this whole branch null.
				BlockKind.DYNAMIC -> block.dynamicObject?.run {
					when (getTarget()) {
						DynamicObjectTarget.NEWS -> AppboxCoreUtil.getContentSectionFragment(categoryId, itemCount, columnCount)
						DynamicObjectTarget.CATALOG -> AppboxCoreUtil.getCatalogSectionFragment(categoryId, itemCount, columnCount)
						DynamicObjectTarget.COUPON -> AppboxCoreUtil.getCouponSectionFragment(itemCount, columnCount)
						DynamicObjectTarget.FAVORITE -> {
							// This return leaves getFragment itself, so a favorite block without a
							// favoriteType yields no fragment.
							val favoriteType = block.dynamicObject?.favoriteType?: return null
							AppboxCoreUtil.getFavoriteSectionFragment(favoriteType, itemCount)
						}
						DynamicObjectTarget.INFORMATION -> AppboxCoreUtil.getInfoSectionFragment(itemCount, null)
						else -> null
					}
				}
				BlockKind.STATIC -> AppboxTelretorStaticBlockFragment.newInstance(block)
				else -> null
			}
		}

		@JvmStatic
		fun getFragment(tab: AppboxPublishedLayoutTab): Fragment {
			// The when has no else branch, so a new LayoutKind value needs its own branch here
			// before this compiles.
			return when (tab.getLayoutKind()) {
				LayoutKind.NORMAL -> {
					AppboxTelretorBlocksFragment.newInstance(tab)
				}
				LayoutKind.HTML -> {
					// A null html or url is passed on to the web view fragment as a null URL.
					AppboxWebViewFragment.newInstance(tab.html?.url)
				}
			}
		}

		@JvmStatic
		private fun getMemberCardFragment(cardObject: AppboxPublishedLayoutMemberCardObject?): Fragment? {
			return cardObject?.run {
				AppboxCoreUtil.getMembercardSectionFragment(
					barcodeStandard, isVisibleRank, isVisibleBarcode, isVisibleNumber, isVisiblePoints, isVisibleMenu
				)
			}
		}

	}
}
