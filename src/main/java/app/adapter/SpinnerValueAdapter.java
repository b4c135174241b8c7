package app.adapter;

import android.content.Context;

/**
 * SpinnerListAdapter's single-choice list, whose selection is a position that callers store as a
 * value (the NTP period type, the screen-off delay index).
 */
public class SpinnerValueAdapter extends SpinnerListAdapter {

    private int selectedValue = -1;

    public SpinnerValueAdapter(Context context, int layout) {
        super(context, layout);
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(int position) {
        this.selectedValue = position;
        setSelectedIndex(position);
    }
}
