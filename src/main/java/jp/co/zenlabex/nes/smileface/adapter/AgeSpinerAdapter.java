package jp.co.zenlabex.nes.smileface.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the age spinner on the register screen.
 */
public class AgeSpinerAdapter extends ArrayAdapter<String> {

    /**
     * Rows appear in list order, one per string, in the given row layout.
     */
    public AgeSpinerAdapter(Context context, int resource, List<String> ages) {
        super(context, resource, ages);
    }
}
