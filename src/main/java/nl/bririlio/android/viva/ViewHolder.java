/*
 * Holds references to the child views of an article list row so each is found only once. Every
 * view field starts null until the holder is filled.
 */
package nl.bririlio.android.viva;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final ArticleListAdapter adapter;

    ViewHolder(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    ImageView badge;
    TextView title;
    TextView summary;
    ImageView thumbnail;
    ImageView icon;
    TextView date;
    TextView comments;
    TextView author;
    TextView category;
    TextView middleDot;
    TextView time;
    ImageView avatar;
    ImageView avatarOverlay;
    ImageView background;
}
