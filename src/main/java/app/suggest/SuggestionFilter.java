/*
 * Runs search suggestion queries for an owner that is cast to SuggestionsAdapter. Android's Filter
 * calls performFiltering on a worker thread to get a cursor for the typed text, and publishResults
 * on the UI thread to hand a new cursor to the adapter.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public final class SuggestionFilter extends Filter {
    public final CursorOwner owner;

    /**
     * Initializes the filter.
     * @param owner The owner of the cursor queried by the filter.
     */
    public SuggestionFilter(CursorOwner owner) {
        this.owner = owner;
    }

    /*
     * let convertToString turn a Cursor into a string
     */
    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return ((SuggestionsAdapter)owner).d((Cursor)resultValue);
    }

    /*
     * actually do the query
     */
    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        SuggestionsAdapter adapter = (SuggestionsAdapter)owner;
        Cursor cursor = null;

        // A null constraint is queried as an empty string.
        String query = constraint == null ? "" : constraint.toString();
        View view = adapter.k;
        // The query runs only while this View and its window are both visible; otherwise the
        // cursor stays null and empty results are returned.
        if (view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.h(adapter.l, query);
                if (cursor != null) {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // A RuntimeException from the query is logged and treated as no cursor, giving
                // zero results instead of failing the filter.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
            }
        }

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /*
     * update the owner's cursor
     */
    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        CursorOwner oldOwner = owner;
        Cursor oldCursor = ((p0.a_2)oldOwner).c;
        // Null results, from a hidden view or a failed query, leave the owner's current cursor in
        // place, and the same cursor is not passed again.
        if (results.values != null && results.values != oldCursor) {
            ((SuggestionsAdapter)oldOwner).c((Cursor)results.values);
        }
    }

    public interface CursorOwner {
    }
}
