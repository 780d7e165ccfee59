/*
 * Supplies article detail fragments to the pager, one per entry of activity.articleIds. getItem
 * creates a fragment for a position. instantiateItem, which the pager calls for both new and
 * restored fragments, sets the fragment's article and records it. Both destroyItem overloads drop
 * the entry. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds
 * all pages.
 */
package nl.bririlio.android.viva;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import nl.bririlio.android.viva.article.ArticleDetailFragment;

/**
 * Keeps activity.pageFragments mapped from position to live fragment, and sizes the pager from
 * articleIds.
 */
class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    final ArticleDetailActivity activity;

    public ArticlePagerAdapter(ArticleDetailActivity activity,
                               FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Both the View and the ViewGroup overload remove the entry, so pageFragments holds no
        // destroyed fragment whichever overload the pager calls.
        super.destroyItem(container, position, object);
        activity.pageFragments.remove(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        activity.pageFragments.remove(position);
    }

    @Override
    public int getCount() {
        return activity.articleIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        String id = activity.articleIds.get(position);

        // At creation the fragment is told whether it is the selected page and how tall the pager
        // is.
        ArticleDetailFragment fragment = ArticleDetailFragment.newInstance(
                position, activity.dataController.getArticleById(id).id,
                position == activity.currentPosition, activity.getPagerHeight());
        activity.pageFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so changes to articleIds always show.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem may return a fragment restored from saved state without calling
        // getItem. For that reason the article is set and the map entry written here as well.
        ArticleDetailFragment fragment = (ArticleDetailFragment) super
                .instantiateItem(container, position);
        String id = activity.articleIds.get(position);
        fragment.setArticle(activity.dataController
                .getArticleById(id), false);
        activity.pageFragments.put(position, fragment);
        return fragment;
    }
}
