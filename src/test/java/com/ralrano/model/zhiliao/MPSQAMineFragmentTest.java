/*
 * Checks the four mine pages of the Q&A screen after two direct requests have set up social data.
 * As the learner account, the test praises answer 1; as the manager account, it follows question
 * 1, waiting on the reply after each request. It then opens the main pager under the manager
 * account, the last one signed in, switches to the Q&A bar and walks pages 0 to 3. For each page,
 * the page helper selects it and waits for its fragment view before returning the list. The
 * polling wait and the row-title reader come from the find test.
 */
package com.ralrano.model.zhiliao;

import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.rowTitle;
import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MPSQAMineFragmentTest extends WithRestServer {

    /** The list of a page of the mine pager, once that page is shown. */
    static ListView page(MPSMainPager main, int index) throws Exception {
        ViewPager pager = main.findViewById(R.id.qa_mine_viewpager);
        // Selecting the page makes the pager create it if needed; the wait below relies on getItem
        // returning the fragment the pager shows, whose view is null until that page is created.
        pager.setCurrentItem(index);
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.mine_refresh_listview)).getRefreshableView();
    }

    @Test
    public void mineShowsTheNewPraiseAndTheUsersQuestionsFollowsAndAnswers() throws Exception {
        Reply reply = new Reply();
        // One helper and one Reply serve both requests. The Reply is awaited after each call, so
        // the second request starts only after the first one is answered.
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        // the learner praises the manager's answer to his question, the manager follows that question
        new Reply().signIn("xueyuan", "123456");
        Map<String, Object> approve = Collections.singletonMap("approve", true);
        helper.getJSONObject4Put(AppConfig.getHostV2() + "social/plane/discuss/1/", approve, 180000, true, reply.onReply, reply.onError);
        // The praise has to be stored before the account changes, or the manager's notice page
        // would have nothing to show.
        reply.await();
        new Reply().signIn("guanli", "654321");
        Map<String, Object> follow = Collections.singletonMap("plane", 1);
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHostV2() + "social/plane/relation/", follow, 180000, true, reply.onReply, reply.onError);
        reply.await();

        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        main.findViewById(R.id.qa_bar).performClick();
        ListView news = page(main, 0);
        // Counts include the pull header, so position 1 is the first real row on each page.
        waitFor(() -> news.getCount() == 3);
        // The notice names the question the praised answer belongs to and the praise count 1 from
        // the request above, shown to the manager account as the answer's author.
        assertEquals("你在问题\"新员工第一周该学什么？\"中的回答被1人赞过。",
                ((TextView) news.getAdapter().getView(1, null, news).findViewById(R.id.tab_tv)).getText().toString());
        ListView questions = page(main, 1);
        waitFor(() -> questions.getCount() == 3);
        // The questions page lists the manager account's own question, not question 1.
        assertEquals("陈列照片怎么拍更清楚？", rowTitle(questions, 1));
        ListView follows = page(main, 2);
        waitFor(() -> follows.getCount() == 3);
        // The follow request above put question 1 on the follows page.
        assertEquals("新员工第一周该学什么？", rowTitle(follows, 1));
        ListView answers = page(main, 3);
        waitFor(() -> answers.getCount() == 3);
        // The answers page lists the question the manager account answered, question 1 from the
        // seed data.
        assertEquals("新员工第一周该学什么？", rowTitle(answers, 1));
    }
}
