/*
 * Option record: the title to show, an order matched against the default id, a key, and an
 * optional summary.
 */
package com.brilanor.appmaster.module.common.view.dropdownmenu;

public class DropdownItem {
	public String title;
	public int order;
	public String key;
	public String summary;

	public DropdownItem(String title, int order, String key) {
		this.title = title;
		this.order = order;
		this.key = key;
	}

	public String getSummary() {
		return summary;
	}
}
