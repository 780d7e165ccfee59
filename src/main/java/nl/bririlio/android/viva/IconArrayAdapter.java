/*
 * Shows each share target as a text row with its icon drawn left of the label. ArrayAdapter builds
 * the row text from items, while the icon is read from objects at the same position. The two
 * arrays must therefore be in the same order, and objects must be at least as long as items.
 */
package nl.bririlio.android.viva;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class IconArrayAdapter extends ArrayAdapter<ShareTarget> {
    final ArticleDetailActivity activity;
    private final ShareTarget[] objects;

    IconArrayAdapter(ArticleDetailActivity activity, Context context,
                     int resource, int textViewResourceId, ShareTarget[] items,
                     ShareTarget[] objects) {
        super(context, resource, textViewResourceId, items);
        this.activity = activity;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView tv = (TextView) row.findViewById(android.R.id.text1);

        float density = activity.getResources().getDisplayMetrics().density;
        // The icon side is 32 dp in pixels. At density 2.0, 64 * 2.0 * 0.5 gives 64 pixels.
        int height = (int) (64.0F * density * 0.5f);

        // setCompoundDrawables draws only within explicit bounds, so the bounds are set before
        // attaching the icon.
        objects[position].icon.setBounds(0, 0, height, height);
        tv.setCompoundDrawables(objects[position].icon, null, null, null);
        // The padding is 7.5 dp. At density 2.0, (int) (2.0 * 15 * 0.5) gives 15 pixels.
        tv.setCompoundDrawablePadding((int) (density * 15 * 0.5f));
        return row;
    }
}
