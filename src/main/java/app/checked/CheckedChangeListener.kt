package app.checked

import android.widget.CompoundButton

import app.catalog.detail.NormalCatalogFragment
import app.membercard.MembercardMainFragment

/** Dispatches a checked-state change to one of several targets, selected by [kind]. */
class CheckedChangeListener(
    val kind: Int,
    val target: Any
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The target must match the type cast for its kind, or a ClassCastException is thrown. Every
     * kind other than 4 goes to MembercardMainFragment, which receives only the checked state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            // After the cast, target is smart-cast, so the same instance supplies the response.
            // The button itself is not passed on.
            4 -> (target as NormalCatalogFragment).onClickFavorite(
                target.catalogDetailResponse,
                isChecked
            )
            else -> (target as MembercardMainFragment).onClickLightSwitch(isChecked)
        }
    }
}
