/*
 * Tests the points screen. The test logs in, adds 24 point records for user 1 to the server store,
 * fetches the points summary the way Me does and passes it as the gei_json extra. The detail
 * fragment's list is checked for its first page of 20, then for the next page loaded by a scroll
 * to the end, then under a type filter and a date range. The ranking fragment's top entry and user
 * count come last. rows reads each data row's title, value and time by asking the adapter for
 * fresh views, and fragment picks a fragment by class.
 */
package com.ralrano.model.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.app.MPSApplication;
import com.ralrano.model.score.GEIScoreDetailFragment;
import com.ralrano.model.score.GEIScoreRankFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Points (from Me): the records with paging and the type and date filters; the ranking. */
@RunWith(RobolectricTestRunner.class)
public class MPSGEIPagerTest extends WithRestServer {

    /**
     * Skips header and footer positions, so only data rows count; getView with a null convertView
     * builds each row anew, so rows outside the laid-out ones are read too.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.score_title_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.score_value_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.score_time_tv)).getText());
        }
        return out;
    }

    /**
     * Returns the first fragment of that class among the activity's fragments, or null.
     */
    private static <T extends Fragment> T fragment(MPSGEIPager pager, Class<T> type) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsTheRecordsPagedAndFilteredAndTheRanking() throws Exception {
        MPSApplication app = MPSApplication.instance();
        Reply reply = new Reply();
        reply.login(AppConfig.getRequestHelper("test"));
        // Even days get type 问答 worth +2 and odd days 学习 worth -1, twelve of each, so these add 24
        // - 12 = 12. With the store's one other record of +10, the 25th row below, the header
        // shows 22.00.
        for (int day = 1; day <= 24; day++) {
            JsonObject p = new JsonObject();
            p.addProperty("user", 1);
            p.addProperty("type", day % 2 == 0 ? "问答" : "学习");
            p.addProperty("detail", "");
            p.addProperty("point", day % 2 == 0 ? 2 : -1);
            p.addProperty("create_time", String.format("2026-12-%02d 08:00:00", day));
            server.store.add("points", p);
        }
        // Me opens the screen with its points reply
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHost() + "statistic/points/", 180000, true,
                reply.onReply, reply.onError);
        // await returns the reply the request helper delivered; its rank is reused in the expected
        // header text.
        JSONObject gei = (JSONObject) reply.await();
        Intent intent = new Intent(app, MPSGEIPager.class).putExtra("gei_json", gei.toString());
        MPSGEIPager pager = Robolectric.buildActivity(MPSGEIPager.class, intent).setup().get();
        assertEquals(app.getString(R.string.mine_gei_score, "22.00", gei.getString("rank")),
                ((TextView) pager.findViewById(R.id.tab_mine_gei_score)).getText().toString());

        View detail = fragment(pager, GEIScoreDetailFragment.class).getView();
        final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // The first page holds 20 rows, newest first, so row 0 is day 24's 问答 record.
        Screen.until(() -> rows(list).size() == 20);
        assertEquals("问答 +2 2026-12-24 08:00:00", rows(list).get(0));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports every item as visible and the scroll as idle, which the list takes as reaching
        // its end and loads the next page: 20 + 5 = 25 rows, ending with the older course record.
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screen.until(() -> rows(list).size() == 25);
        assertEquals("学习(完成课程：消防安全) +10 2026-10-03 09:00:00", rows(list).get(24));

        // type 问答 from 2026-12-10 to 2026-12-15
        detail.findViewById(R.id.score_type_input).performClick();
        final ListView types = (ListView) detail.findViewById(R.id.score_type_list);
        Screen.until(() -> types.getAdapter().getCount() == 3);
        // Position 2 of the three type entries selects 问答, as the input shows next.
        types.performItemClick(null, 2, 2);
        assertEquals("问答", ((TextView) detail.findViewById(R.id.score_type_input)).getText().toString());
        int[] inputs = {R.id.score_start_date_input, R.id.score_end_date_input};
        int[] days = {10, 15};
        for (int i = 0; i < 2; i++) {
            detail.findViewById(inputs[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2026, 11, days[i]);
            dialog.findViewById(R.id.confirm_tv).performClick();
        }
        assertEquals("2026-12-10", ((TextView) detail.findViewById(R.id.score_start_date_input)).getText().toString());
        detail.findViewById(R.id.score_search_btn).performClick();
        // Days 10 to 15 hold the even days 10, 12 and 14, so three 问答 rows are listed, newest
        // first.
        Screen.until(() -> rows(list).size() == 3);
        assertEquals(List.of("问答 +2 2026-12-14 08:00:00", "问答 +2 2026-12-12 08:00:00", "问答 +2 2026-12-10 08:00:00"), rows(list));

        // Switching to the ranking tab brings up the ranking fragment read below.
        pager.findViewById(R.id.tv_rank).performClick();
        View rank = fragment(pager, GEIScoreRankFragment.class).getView();
        final LinearLayout top = (LinearLayout) rank.findViewById(R.id.gei_top_layout);
        Screen.until(() -> top.getChildCount() > 0);
        assertEquals("1 张小禹 22.00分", ((TextView) top.getChildAt(0).findViewById(R.id.tv_num)).getText() + " "
                + ((TextView) top.getChildAt(0).findViewById(R.id.tv_name)).getText() + " "
                + ((TextView) top.getChildAt(0).findViewById(R.id.tv_score)).getText());
        // The count line is the label string followed by the number of users in the server store.
        assertEquals(app.getString(R.string.goldfish_mine_gei_count) + server.store.all("users").size(),
                ((TextView) rank.findViewById(R.id.all_user_count)).getText().toString());
    }
}
