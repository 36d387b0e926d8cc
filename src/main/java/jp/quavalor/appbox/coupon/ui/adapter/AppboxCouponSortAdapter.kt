/*
 * Supplies a one-row header holding a sort Spinner, whose entries come from the appbox_coupon_sort
 * string array. Choosing a different entry reports its index through OnCouponSortListener. The
 * adapter never changes sortPosition itself, so the caller must pass the index back through
 * updateSortPosition, which stores it and binds the row again. setOnSortSelectListener must run
 * first, since mListener is lateinit.
 */
package jp.quavalor.appbox.coupon.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.recyclerview.widget.RecyclerView

import jp.quavalor.appbox.coupon.R

open class AppboxCouponSortAdapter(
    open val context: Context,
    open var sortPosition: Int
) : RecyclerView.Adapter<AppboxCouponSortAdapter.AppboxCouponSortHolder>() {

    lateinit var mListener: OnCouponSortListener

    interface OnCouponSortListener {
        fun onSortSelectListener(position: Int)
    }

    open class AppboxCouponSortHolder(view: View) : RecyclerView.ViewHolder(view) {
        open var spinner: Spinner = view.findViewById(R.id.appbox_coupon_sort_spinner)
    }

    /**
     * The header always has exactly one row, so position is unused when binding.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: AppboxCouponSortHolder, position: Int) {
        val adapter = ArrayAdapter(context, R.layout.appbox_coupon_spinner, context.resources.getStringArray(R.array.appbox_coupon_sort))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        holder.spinner.adapter = adapter
        // Selecting here can make the spinner call onItemSelected with the current index, and the
        // check below keeps that call from reaching the listener.
        holder.spinner.setSelection(sortPosition)
        holder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Example: sortPosition is 0 and the user picks 2, so the listener gets 2.
                // updateSortPosition(2) then binds the row with 2 selected, and that callback
                // equals sortPosition, so nothing is reported again.
                if (sortPosition != position) {
                    mListener.onSortSelectListener(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppboxCouponSortHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.appbox_coupon_sort_item, viewGroup, false)
        return AppboxCouponSortHolder(view)
    }

    open fun setOnSortSelectListener(listener: OnCouponSortListener) {
        this.mListener = listener
    }

    @SuppressLint("notifyDataSetChanged")
    open fun updateSortPosition(position: Int) {
        sortPosition = position
        // With a single row, this rebuilds the spinner's ArrayAdapter and selects the stored
        // position again.
        notifyDataSetChanged()
    }
}
