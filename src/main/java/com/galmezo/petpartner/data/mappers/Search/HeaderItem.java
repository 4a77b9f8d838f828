/*
 * Marks a list entry as a header by always passing type 0, together with the given name, to the
 * ListItem constructor.
 */
package com.galmezo.petpartner.data.mappers.Search;

public class HeaderItem extends ListItem {

    public HeaderItem(String name) {
        super(0, name);
    }
}
