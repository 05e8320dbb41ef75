/*
 * A scrolling list of dropdown options tied to a DropdownButton trigger. setItems fills the list,
 * reusing rows and dividers from the previous call, then picks an initial choice and wires up
 * clicks. refreshSelection redraws the rows and copies the chosen title onto the trigger. The
 * DropdownListener handles expanding, collapsing and reacting to a new choice.
 */
package com.brilanor.appmaster.module.common.view.dropdownmenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brilanor.appmaster.R;

import java.util.LinkedList;
import java.util.List;

public class DropdownListView extends ScrollView {
	public DropdownButton trigger;
	public LinearLayout container;
	/**
	 * Compared by reference with each row's tag, not by key or order.
	 */
	public DropdownItem selected;
	List<? extends DropdownItem> items;

	public DropdownListView(Context context) {
		this(context, null);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bindContainer();
	}

	private void bindContainer() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dropdown_tab_list, this, true);
		container = (LinearLayout) view.findViewById(R.id.linearLayout);
	}

	public void refreshSelection() {
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = container.getChildAt(i);
			if (item instanceof DropdownListItemView) {
				DropdownListItemView desc = (DropdownListItemView) item;
				DropdownItem pojo = (DropdownItem) desc.getTag();
				// A row with no tag stops the scan, so the rows after it are not redrawn.
				if (null == pojo) {
					break;
				}

				boolean active = pojo == selected;
				String summary = pojo.getSummary();
				// A non-empty summary is joined to the title with no separator.
				String text = TextUtils.isEmpty(summary) ? pojo.title : pojo.title + summary;
				desc.setTextAndSelected(text, active);
				if (active) {
					trigger.setText(pojo.title);
				}
			}
		}
	}

	public void setItems(List<? extends DropdownItem> items, DropdownButton trigger, final DropdownListener listener, int defaultId) {
		selected = null;
		this.items = items;
		this.trigger = trigger;

		// Keep the current children so they can be reused instead of inflated again
		LinkedList<View> migrations = new LinkedList<View>();
		LinkedList<DropdownListItemView> migrationsDiscriptions = new LinkedList<DropdownListItemView>();
		for (int i = 0, z = container.getChildCount(); i < z; i++) {
			View childView = container.getChildAt(i);
			if (childView instanceof DropdownListItemView) {
				migrationsDiscriptions.add((DropdownListItemView) childView);
			} else {
				migrations.add(childView);
			}
		}
		// Removing the children detaches them, which they need before they can be added again;
		// pooled views still unused after the loop are dropped.
		container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		boolean isFirst = true;
		for (DropdownItem item : items) {
			if (isFirst) {
				isFirst = false;
			} else {
				// Dividers go only between items, so n items get n-1 dividers, taken from the pool
				// first and inflated once it runs out.
				View divider = migrations.poll();
				if (null == divider) {
					divider = inflater.inflate(R.layout.dropdown_tab_list_divider, container, false);
				}
				container.addView(divider);
			}

			DropdownListItemView desc = migrationsDiscriptions.poll();
			if (null == desc) {
				desc = (DropdownListItemView) inflater.inflate(R.layout.dropdown_tab_list_item, container,
						false);
			}
			desc.setTag(item);
			desc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DropdownItem tempItem = (DropdownItem) v.getTag();
					if (tempItem != null) {
						DropdownItem old = selected;
						selected = tempItem;
						refreshSelection();
						listener.onCollapse();
						// Every tap collapses the list, but onItemSelected fires only when the
						// tapped item differs from the previous choice.
						if (old != selected) {
							listener.onItemSelected(DropdownListView.this);
						}
					}
				}
			});
			container.addView(desc);
			// The first item whose order equals defaultId wins; later matches are skipped because
			// selected is no longer null.
			if (item.order == defaultId && null == selected) {
				selected = item;
			}
		}

		trigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This list's visibility sets the direction: visible means collapse, anything else
				// means expand. This class never changes its own visibility.
				if (getVisibility() == View.VISIBLE) {
					listener.onCollapse();
				} else {
					listener.onExpand(DropdownListView.this);
				}
			}
		});

		// With no match the first item is chosen; for example, defaultId 5 over orders 1, 2, 3
		// selects order 1. An empty list leaves selected null and the trigger text unchanged.
		if (null == selected && items.size() > 0) {
			selected = items.get(0);
		}
		refreshSelection();
	}

	public static interface DropdownListener {
		public void onCollapse();

		public void onExpand(DropdownListView view);

		public void onItemSelected(DropdownListView view);
	}
}
