/*
 * Shows one labelled value row and opens the value when it is tapped. Each constructor calls init,
 * which inflates the subclass layout into this view and finds the label and value TextViews by the
 * subclass IDs. Those abstract methods run during construction, before subclass fields are set, so
 * their implementations must not rely on them. setSectionItem must be called before a tap, because
 * createSectionItemIntent reads sectionItem. The item type decides whether the subclass's web view
 * intent or a system ACTION_VIEW intent opens the URI.
 */
package jp.quavalor.appbox.core.sdk.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import jp.quavalor.appbox.core.sdk.model.AppboxInfoSectionItem;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public abstract class AppboxInfoSectionItemView extends LinearLayout implements View.OnClickListener {

    private AppboxInfoSectionItem sectionItem;
    private TextView labelTextView;
    private TextView valueTextView;

    public AppboxInfoSectionItemView(Context context) {
        super(context);
        init();
    }

    public AppboxInfoSectionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppboxInfoSectionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public abstract int layoutResource();
    public abstract int labelTextId();
    public abstract int valueTextId();
    public abstract int valueTextIconResource(AppboxInfoSectionItem.Type type);
    public abstract Intent createWebViewIntent(String uri);

    private void init() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(getContext(), layoutResource(), this);
        labelTextView = findViewById(labelTextId());
        valueTextView = findViewById(valueTextId());
        // Only the value text listens for taps; the label does not.
        valueTextView.setOnClickListener(this);
    }

    public void setSectionItem(AppboxInfoSectionItem item) {
        this.sectionItem = item;
        labelTextView.setText(item.label());
        valueTextView.setText(item.value());
        int resId = valueTextIconResource(item.typeOf());
        // 0 means no icon; the existing drawables are then left as they were, so an icon from an
        // earlier item stays on a reused view.
        if (resId != 0) {
            valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    public Intent createSectionItemIntent() {
        // URL_IN opens in the subclass's web view, while the four external types share ACTION_VIEW
        // and let the system pick a handler by URI scheme. Any other type returns null, and the
        // tap then does nothing.
        switch (sectionItem.typeOf()) {
            case URL_IN:
                return createWebViewIntent(sectionItem.getStringUri());
            case URL_OUT:
            case TEL:
            case MAIL:
            case MAP:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(sectionItem.getStringUri()));
            default:
        }
        return null;
    }

    @Override
    public void onClick(View v) {
      // The click is reported to EventAction before any handling, including for taps that are
      // later ignored.
      EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
      if (valueTextView == v) {
            // An empty value never opens anything.
            if (valueTextView.getText().length() == 0) {
                return;
            }
            Intent intent = createSectionItemIntent();
            if (intent != null) {
                // When no app can handle the URI, ActivityNotFoundException is caught and the tap
                // does nothing.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {}
            }
        }
    }
}
