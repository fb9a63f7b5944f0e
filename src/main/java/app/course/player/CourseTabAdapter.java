/*
 * Supplies the tab strip of a MagicIndicator CommonNavigator with one title per course sort and a
 * single underline indicator. Titles are built on demand from the sorts list. Each title gets a
 * click listener that remembers its own index and reports it to the OnItemClickListener set
 * through setListener. addSorts only appends to the list and does not notify the navigator itself.
 */
package app.course.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseSortBean;
import com.ixrorel.promise.view.ColorAndSizePagerTitleView;

import app.dimen.DensityUtils;
import app.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CourseTabAdapter extends CommonNavigatorAdapter {

    public List<CourseSortBean> sorts = new ArrayList<>();
    public OnItemClickListener listener;

    @Override
    public int getCount() {
        return sorts.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Under MODE_EXACTLY the line keeps the fixed 17dp width set below, with rounded ends of
        // radius 5. The colour is a fully opaque ARGB value.
        indicator.setRoundRadius(5);
        indicator.setLineWidth(DensityUtils.dpToPx(context, 17));
        indicator.setColors(0xffff912a);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        // Separate interpolators for the start and end edges make the two ends of the line move at
        // different rates during a swipe.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        // The 10dp side padding is converted to whole pixels because setPadding takes ints.
        final int padding = DensityUtils.dpToPxInt(context, 10);
        ColorAndSizePagerTitleView pagerTitleView = new ColorAndSizePagerTitleView(context);
        pagerTitleView.setNormalColor(context.getResources().getColor(R.color.color_334054_50));
        pagerTitleView.setSelectedColor(context.getResources().getColor(R.color.color_334054));
        // The index must lie within sorts; otherwise get throws IndexOutOfBoundsException.
        pagerTitleView.setText(sorts.get(index).getName());
        pagerTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        pagerTitleView.setTextSize(15);
        pagerTitleView.setPadding(padding, 0, padding, 0);
        // A new listener per title captures this index, so a click reports the position the tab
        // had when it was created.
        pagerTitleView.setOnClickListener(new CourseTabClickListener(index));
        return pagerTitleView;
    }

    public void addSorts(List<CourseSortBean> list) {
        // A null list is ignored; a non-null list is appended, duplicates included.
        if (list != null) {
            sorts.addAll(list);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class CourseTabClickListener implements View.OnClickListener {

        public int position;

        public CourseTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Reports event type 0, the title view and the captured position.
            if (listener != null)
                listener.onItemClick(0, view, position);
        }
    }
}
