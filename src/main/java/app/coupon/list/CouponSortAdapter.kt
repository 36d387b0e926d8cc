/*
 * Shows a single row holding a sort spinner whose choices come from a string array resource.
 * Binding gives the spinner a fresh adapter and selects the current sortPosition. Only a choice
 * different from it is reported to mCustomListener, which must be set before the user changes the
 * sort.
 */
package app.coupon.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponSortAdapter

class CouponSortAdapter(context: Context, sortPosition: Int) :
    AppboxCouponSortAdapter(context, sortPosition) {

    interface SortListener {
        fun onSortSelectListener(position: Int)
    }

    lateinit var mCustomListener: SortListener

    class SortViewHolder(itemView: View) : AppboxCouponSortHolder(itemView) {

        override var spinner: Spinner = itemView.findViewById(R.id.appbox_coupon_sort_spinner)
    }

    /**
     * Exactly one row, the spinner, regardless of the data.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppboxCouponSortHolder {
        return inflateHolder(parent)
    }

    override fun onBindViewHolder(holder: AppboxCouponSortHolder, position: Int) {
        (ArrayAdapter(
            context,
            R.layout.appbox_coupon_spinner,
            context.resources.getStringArray(R.array.appbox_coupon_sort)
        ).apply {
            // The closed spinner uses the app layout, while the open list uses the platform's
            // standard drop-down row.
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }).also {
            holder.spinner.adapter = it
            holder.spinner.setSelection(sortPosition)
        }
        holder.spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long,
                ) {
                    // The spinner also reports its initial selection, which equals sortPosition;
                    // with sortPosition 2, reselecting 2 reports nothing while picking 0 reports
                    // 0.
                    if (sortPosition != position) {
                        mCustomListener.onSortSelectListener(position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // nop
                }
            }
    }

    /**
     * Only delegates to the base class; the annotation silences the lint warning about
     * notifyDataSetChanged.
     */
    @SuppressLint("notifyDataSetChanged")
    override fun updateSortPosition(sortPosition: Int) {
        super.updateSortPosition(sortPosition)
    }

    companion object {

        /**
         * Inflates the sort row with the parent's layout parameters but unattached, leaving
         * RecyclerView to add it.
         */
        fun inflateHolder(viewGroup: ViewGroup): SortViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.appbox_coupon_sort_item, viewGroup, false
            )
            return SortViewHolder(itemView)
        }
    }
}
