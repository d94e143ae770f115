/*
 * Pairs an item with a selected flag, which starts false and changes only through setSelected.
 */
package com.ralsavia.reader.fragment.archive;

public class SelectableItem<T> {
	
	private boolean selected = false;
	protected T item;
	
	public boolean getSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public T getItem(){
		return item;
	}
}
