package com.master.booster.clean.trash;

import com.master.booster.clean.model.BaseCleanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Trash file store unit.
 * 
 *
 */

public class TrashStore {

	private static boolean DEBUG;
	/** Total cleanable file size in bytes. */
	private long totalSize;
	/** Clean items grouped by category. */
	private final Map<FileCategory, List<BaseCleanItem>> itemsByCategory = new HashMap<FileCategory, List<BaseCleanItem>>();

	/**
	 * Return total file size.
	 * 
	 * @return The total file size in bytes.
	 */
	public long getTotalSize() {
		return this.totalSize;
	}

	/**
	 * Get all items by a category.
	 * 
	 * @param cat
	 *            the category of items.
	 * @return The result list.
	 */
	public List<BaseCleanItem> getItems(final FileCategory cat) {
		// Returns the live list, or null for a category that has never been added.
		return this.itemsByCategory.get(cat);
	}

	/**
	 * Add an item to target category.
	 * 
	 * @param cat
	 *            the category of target item.
	 * @param item
	 *            the item to be added.
	 */
	public void addItem(final FileCategory cat, BaseCleanItem item) {
		// Non-positive sizes are dropped, so totalSize only ever sums positive sizes.
		if (item.fileSize <= 0) {
			return;
		}

		List<BaseCleanItem> items = getItems(cat);

		if (items == null) {
			items = new ArrayList<BaseCleanItem>();
			this.itemsByCategory.put(cat, items);
		}
		items.add(item);

		// totalSize must match the sum of stored items. removeItem subtracts the same amount.
		this.totalSize += item.fileSize;
	}

	/**
	 * remove watched item from list;
	 * 
	 * @param watchedItem
	 *            the item to be removed.
	 * @return Whether the item was removed.
	 */
	public boolean removeItem(BaseCleanItem watchedItem) {
		if (watchedItem == null) {
			return false;
		}
		// The list is found by the item's own category field, not by the category passed to
		// addItem.
		List<BaseCleanItem> items = this.itemsByCategory.get(watchedItem.category);
		if (items == null) {
			return false;
		}

		boolean removed = items.remove(watchedItem);
		if (removed) {
			this.totalSize -= watchedItem.fileSize;
		}
		return removed;
	}

	/**
	 * Return the category-keyed map.
     * @return The result map.
     */
	public Map<FileCategory, List<BaseCleanItem>> getItemsByCategory() {
		// Changes made through the returned map bypass totalSize.
		return this.itemsByCategory;
	}

	/**
	 * 恢复列表初始值
	 */
	public void restoreDefaults() {
		Set<FileCategory> categorySet = this.itemsByCategory.keySet();
		for (FileCategory fileCategory : categorySet) {
			for (BaseCleanItem base : this.itemsByCategory.get(fileCategory)) {
				// Resets each selection to the item's default enabled flag.
				base.checked = base.enabled;
			}
		}
	}

}
