package com.midadex.library;

/**
 * Told of each row picked from an LJComboBox list.
 */
interface LJComboBoxItemClickedInterfaceListener
{
	void ItemClicked(LJComboBoxItemClickedEvent event);
}
