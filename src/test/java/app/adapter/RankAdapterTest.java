/*
 * Binds each row of a RankAdapter by hand, without a RecyclerView, and checks the medal image and
 * place text that rankings 2, 7 and 0 produce. setUp builds one row per ranking, and bind creates
 * and binds the holder for a single position.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.beans.RankBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contest ranking rows: the first three show a medal, later places "第N名", no place "未上榜". */
@RunWith(RobolectricTestRunner.class)
public class RankAdapterTest {

    private FrameLayout parent;
    private RankAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        parent = new FrameLayout(activity);
        adapter = new RankAdapter();
        // One row per case: 2 is a medal place, 7 a numbered place and 0 no place; each gets an
        // empty child bean for the bind to read.
        for (int ranking : new int[]{2, 7, 0}) {
            RankBean bean = new RankBean();
            bean.ranking = ranking;
            bean.groupRankChild = new ChildDetailBean();
            adapter.addItem(bean);
        }
    }

    private RankAdapter.RankHolder bind(int position) {
        // Uses the position's own view type and binds with an empty payload list, which
        // RecyclerView treats as a full bind.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position, Collections.emptyList());
        return (RankAdapter.RankHolder) holder;
    }

    @Test
    public void placesShowMedalNumberOrUnranked() {
        RankAdapter.RankHolder second = bind(0);
        // A medal place shows the image and hides the text.
        assertEquals(View.VISIBLE, second.getRankImage().getVisibility());
        assertEquals(View.GONE, second.getRankText().getVisibility());

        RankAdapter.RankHolder seventh = bind(1);
        // Places past the medals hide the image and show the number in the text.
        assertEquals(View.GONE, seventh.getRankImage().getVisibility());
        assertEquals("第7名", seventh.getRankText().getText().toString());

        RankAdapter.RankHolder none = bind(2);
        assertEquals(View.GONE, none.getRankImage().getVisibility());
        assertEquals("未上榜", none.getRankText().getText().toString());
    }
}
