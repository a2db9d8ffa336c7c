/*
 * Splits the work items into pager pages. Each page holds three items in a horizontal list, or
 * nine in a three-column grid when isPast is set. getCount and instantiateItem both reset the
 * shared unit field from isPast, so the page count and the slice each page takes always agree.
 * Grid pages keep their layout listener in the view's tag so destroyItem can remove it.
 */
package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import beans.WorkToDoRespondItem;

import java.util.ArrayList;

import view.HorizontalListView;

public class MainVpAdapter extends PagerAdapter {
    Context context;
    ArrayList<WorkToDoRespondItem> allData;
    Boolean isTodo;
    /**
     * Items per page. It is overwritten from isPast before every use.
     */
    int unit = 3;
    Boolean isPast = false;
    String url;

    public MainVpAdapter(final Context context, ArrayList<WorkToDoRespondItem> allData, Boolean isTodo, Boolean isPast,
            String url) {
        this.context = context;
        this.allData = allData;
        this.isTodo = isTodo;
        this.isPast = isPast;
        this.url = url;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // A grid's layout listener sits on the window's observer: take it off with the page.
        if (view.getTag() instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(
                    (ViewTreeObserver.OnGlobalLayoutListener) view.getTag());
        }
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final ArrayList<WorkToDoRespondItem> data = new ArrayList<WorkToDoRespondItem>();

        // Page position takes items from unit*position up to the end of the list. For example,
        // with 10 items and nine per page, page 1 gets only index 9.
        unit = isPast ? 9 : 3;
        for (int i = 0; i < unit; i++) {
            if (unit * position + i < allData.size())
                data.add(allData.get(unit * position + i));
        }

        View view;
        if (isPast) {
            final GridView gv = new GridView(context, null);
            view = gv;
            gv.setNumColumns(3);
            gv.setPadding(0, 0, 0, 0);
            gv.setHorizontalSpacing(0);
            ViewTreeObserver.OnGlobalLayoutListener onLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on each layout pass, so the spacing follows the grid's current height
                    // at one-twelfth of it.
                    gv.setVerticalSpacing(gv.getHeight() / 12);
                }
            };
            gv.getViewTreeObserver().addOnGlobalLayoutListener(onLayout);
            gv.setTag(onLayout);

            gv.setAdapter(new WorkToDoAdapter(context, data, isTodo, isPast));
            container.addView(view);
        } else {
            final HorizontalListView lv = new HorizontalListView(context, null);
            view = lv;
            // Sized from the container's measured size at the moment the page is created.
            lv.setLayoutParams(new ViewGroup.LayoutParams(container.getMeasuredWidth(), container.getMeasuredHeight()));
            lv.setAdapter(new WorkToDoAdapter(context, data, isTodo, isPast));
            container.addView(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        if (isPast)
            unit = 9;
        else
            unit = 3;

        if (allData != null)
            return allData.size() / unit + (allData.size() % unit > 0 ? 1 : 0);
        return 0;
    }
}
