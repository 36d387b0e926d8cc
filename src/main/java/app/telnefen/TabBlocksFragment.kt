/*
 * Turns one layout tab into a stack of child fragments, one for each block it can map.
 * onViewCreated takes the tab from the arguments under "TAB_CONTENT" and calls showBlocks, unless
 * the saved state marks a restore. showBlocks adds everything to one container in a single
 * childFragmentManager transaction. STATIC and CAROUSEL blocks become block fragments that get the
 * block as an argument. DYNAMIC and MEMBERCARD blocks become section fragments from
 * AppboxCoreUtil, built from their nested object. Any block that yields no fragment is skipped.
 */
package app.telnefen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.telretor.sdk.BlockKind
import jp.quavalor.appbox.telretor.sdk.DynamicObjectTarget
import jp.quavalor.appbox.telretor.sdk.blockKindOf
import jp.quavalor.appbox.telretor.sdk.getTarget
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorBlocksFragment

class TabBlocksFragment : AppboxTelretorBlocksFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.appbox_telretor_blocks_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On a marked restore the blocks are not added again, which keeps them from stacking on
        // top of the child fragments the fragment manager brings back.
        if (savedInstanceState?.getBoolean("KEY_IS_RESTORED") == true) return

        // ブロックの作成
        arguments?.getParcelable<AppboxPublishedLayoutTab>("TAB_CONTENT")
            ?.let { showBlocks(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * ブロックの作成
     * 画面にブロックを表示させる.
     * ifを使って該当するブロックのFragmentを画面に表示させるための処理を実装してもよい.
     *
     * @param tab 画面の要素が格納されたタブ.
     */
    override fun showBlocks(tab: AppboxPublishedLayoutTab) {
        // A single commit adds all blocks, in the order of tab.blocks, to the same container.
        childFragmentManager.commit {
            tab.blocks.forEach { block ->
                val blockFragment = when (block.blockKindOf()) {
                    // The block fragments get the block as a Parcelable under "KEY_BLOCK".
                    BlockKind.STATIC -> CustomStaticBlockFragment().apply {
                        arguments = Bundle().apply { putParcelable("KEY_BLOCK", block) }
                    }
                    BlockKind.CAROUSEL -> CarouselBlockFragment().apply {
                        arguments = Bundle().apply { putParcelable("KEY_BLOCK", block) }
                    }
                    // A DYNAMIC block whose dynamicObject is null yields null and is skipped.
                    BlockKind.DYNAMIC -> block.dynamicObject?.let { dynamicObject ->
                        val categoryId = dynamicObject.categoryId
                        // Each target uses only some of these three values, as the calls below
                        // show.
                        val columns = dynamicObject.columnCount
                        val displayCount = dynamicObject.itemCount

                        // The target chooses the section. Targets not listed here yield null.
                        when (dynamicObject.getTarget()) {
                            // コンテンツ
                            DynamicObjectTarget.NEWS -> {
                                AppboxCoreUtil.getContentSectionFragment(
                                    categoryId,
                                    displayCount,
                                    columns
                                )
                            }

                            // カタログ
                            DynamicObjectTarget.CATALOG -> {
                                AppboxCoreUtil.getCatalogSectionFragment(
                                    categoryId,
                                    displayCount,
                                    columns
                                )
                            }

                            // クーポン
                            DynamicObjectTarget.COUPON -> {
                                // The coupon section takes no categoryId.
                                AppboxCoreUtil.getCouponSectionFragment(displayCount, columns)
                            }

                            // お気に入り
                            DynamicObjectTarget.FAVORITE -> {
                                // A FAVORITE block without favoriteType is skipped. This section
                                // uses displayCount but not columns.
                                dynamicObject.favoriteType?.let { favorite ->
                                    AppboxCoreUtil.getFavoriteSectionFragment(favorite, displayCount)
                                }
                            }

                            // お知らせ
                            DynamicObjectTarget.INFORMATION -> {
                                // The information section gets only the item count, with null as
                                // its second argument.
                                AppboxCoreUtil.getInfoSectionFragment(displayCount, null)
                            }

                            else -> null
                        }
                    }
                    // A MEMBERCARD block without memberCardObject is skipped. Otherwise its
                    // barcode standard and visibility flags are passed through as they are.
                    BlockKind.MEMBERCARD -> block.memberCardObject?.let {
                        AppboxCoreUtil.getMembercardSectionFragment(
                            it.barcodeStandard,
                            it.isVisibleRank,
                            it.isVisibleBarcode,
                            it.isVisibleNumber,
                            it.isVisiblePoints,
                            it.isVisibleMenu
                        )
                    }
                    else -> null
                }
                // Blocks that map to null, including unlisted kinds, add nothing to the
                // transaction.
                blockFragment?.let {
                    add(R.id.appbox_telretor_main_container, it)
                }
            }
        }
    }
}
