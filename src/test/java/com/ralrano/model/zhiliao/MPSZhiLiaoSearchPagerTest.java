/*
 * Checks the Q&A search against the REST replacement, from the main screen to the detail screen. A
 * learner is signed in and the main screen is built. The Q&A bar and its search button are tapped,
 * and the search screen is built from the intent the main screen started. A query is typed and
 * submitted, and the result list is awaited. Its first row is then clicked, and the test checks
 * that the detail screen is asked for with that question's id.
 */
package com.ralrano.model.zhiliao;

import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.rowTitle;
import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.waitFor;
import static com.ralrano.utils.Screen.tap;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MPSZhiLiaoSearchPagerTest extends WithRestServer {

    @Test
    public void theQAsSearchFindsAQuestionAndOpensIt() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        main.findViewById(R.id.qa_bar).performClick();
        tap(main.findViewById(R.id.answer_search_btn));
        // Robolectric only records the started intent, so the search screen has to be built from
        // it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MPSZhiLiaoSearchPager search = Robolectric.buildActivity(MPSZhiLiaoSearchPager.class, intent).setup().get();

        ((EditText) search.findViewById(R.id.qa_search_input)).setText("照片");
        tap(search.findViewById(R.id.img_search));
        ListView results = search.findViewById(R.id.lv_search);
        // The wait is on the list's own row count rather than the title, and the title is only
        // read once the rows are there.
        waitFor(() -> results.getCount() == 2);
        assertEquals("共找到1个问题", text(search, R.id.tv_search_title));
        assertEquals("陈列照片怎么拍更清楚？", rowTitle(results, 0));

        // The item click passes no view and id 0, so only the position reaches the list's item
        // listener.
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MPSZhiLiaoDetailPager.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of matching the seed's
        // question id 2.
        assertEquals(2, detail.getIntExtra("dataid", -1));
    }
}
