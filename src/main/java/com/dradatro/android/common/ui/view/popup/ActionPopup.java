/*
 * Collects entries, then on show builds a fresh ListPopupWindow anchored to the given view, backed
 * by an adapter over the entry list whose rows show each entry's title. A pick closes the window
 * first and then passes the picked position, id and entry to the listener. The cancelable flag
 * becomes the window's modal setting.
 */
package com.dradatro.android.common.ui.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of actions under an anchor view. Entries are added in order; a pick tells the
 * listener the entry's position, id and item, then closes the popup.
 */
public class ActionPopup {
    private final Context context;
    private final View anchor;
    private final boolean cancelable;
    private final ActionListener listener;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private ListPopupWindow window;

    private ActionPopup(Builder builder) {
        this.context = builder.context;
        this.anchor = builder.anchor;
        this.cancelable = builder.cancelable;
        this.listener = builder.listener;
    }

    /** Adds an entry whose id is its position. */
    public void addItem(String title) {
        // The id is the list size before adding, so the first entry gets 0, the second 1, and so
        // on, matching the list positions.
        items.add(new ActionItem(items.size(), title));
    }

    public void show() {
        // Each show makes a new window and overwrites the field, which the click handler reads to
        // close it.
        window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setModal(cancelable);
        window.setAdapter(new ArrayAdapter<ActionItem>(context, android.R.layout.simple_list_item_1, items));
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing before calling out means the listener sees the popup already closed.
                window.dismiss();
                if (listener != null) {
                    // The row position indexes the same list the adapter shows, so position and
                    // item agree.
                    ActionItem item = items.get(position);
                    listener.onItemClick(position, item.getActionId(), item);
                }
            }
        });
        window.show();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private boolean cancelable;
        private ActionListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionPopup build() {
            return new ActionPopup(this);
        }
    }
}
