/*
 * Signs in as the manager account, opens question 1, deletes its first answer through the answer's
 * menu and the confirm dialog, and checks both the header count and the store. The same question
 * is then opened in admin mode and deleted from the title-bar icon.
 */
package com.ralrano.model.zhiliao;

import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.waitFor;
import static com.ralrano.utils.Screen.tap;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.confirm;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.firstAnswer;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.open;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.text;
import static org.junit.Assert.assertNull;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The question screen's deletes by the answer's author and by an admin (a store of their own). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MPSZhiLiaoDetailPagerDeleteTest extends WithRestServer {

    @Test
    public void authorDeletesHisAnswerAndAdminDeletesAQuestion() throws Exception {
        new Reply().signIn("guanli", "654321");
        MPSZhiLiaoDetailPager detail = open(1, false);
        tap(firstAnswer(detail).findViewById(R.id.img_answer_edit));
        // In the answer's menu dialog, from_camare is the delete entry; confirm() then taps the
        // positive button of the dialog that follows.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_camare));
        confirm();
        // The header drops from 1 to 0 answers.
        waitFor(() -> "0个回答".equals(text(detail, R.id.tv_title_txt)));
        assertNull(server.store.byId("discusses", 1));

        MPSZhiLiaoDetailPager admin = open(1, true);
        // In admin mode the icon brings up the confirm dialog directly, with no menu dialog first.
        tap(admin.findViewById(R.id.airplane_attention_img));
        confirm();
        // The screen finishes after the delete, so waiting on isFinishing puts the store check
        // after it.
        waitFor(admin::isFinishing);
        assertNull(server.store.byId("planes", 1));
    }
}
