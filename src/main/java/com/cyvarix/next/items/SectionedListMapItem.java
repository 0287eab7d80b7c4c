/*
 * An immutable pair of indexes that names a row by section and item; both are fixed at
 * construction.
 */
package com.cyvarix.next.items;

/**
 * The (section, item) key of one row of a sectioned list. A header row gets the no-argument
 * form, whose key is (-1, -1) and so matches no item.
 */
public class SectionedListMapItem
{
    /**
     * The value -1 marks a row with no item, which is the header form.
     */
    private int section_index;
    private int item_index;

    public SectionedListMapItem() {
        this(-1, -1);
    }

    public SectionedListMapItem(int section_index, int item_index) {
        this.section_index = section_index;
        this.item_index = item_index;
    }

    public int get_section_index() {
        return section_index;
    }

    public int get_item_index() {
        return item_index;
    }
}
