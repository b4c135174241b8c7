package app.model.list;

import app.model.Range;

/**
 * A drawer menu row: the icon and the title resource, read by SettingsIndexAdapter as a Range.
 */
public class ListItem extends Range {

    public ListItem(int icon, int title) {
        super(icon, title);
    }
}
