/*
 * Robolectric tests of the feedback form in CustomerServiceActivity. A filled form is posted to
 * the local server as JSON, a toast is shown and the screen closes. Each missing field shows its
 * own toast and sends nothing, and a failed submission leaves the form open while back still
 * closes it. The request goes out in the background, so the tests wait with AppUpdateTest.await or
 * fixed sleeps.
 */
package com.tornetra.animal_elimination.ui.fragment;

import static com.tornetra.animal_elimination.appupdate.AppUpdateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity;

import gameserver.GameServer;
import gameserver.GameServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceFragmentTest {
    @Rule
    public final GameServerRule server = new GameServerRule(1);

    private final CustomerServiceActivity activity =
            Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();

    /**
     * True once any recorded request begins with the FEEDBACK tag. It is used both as the wait
     * condition and to check that nothing was sent.
     */
    private boolean feedbackReceived() {
        return server.get().getReceived().stream().anyMatch(r -> r.startsWith(GameServer.FEEDBACK));
    }

    @Test
    public void aFilledFormIsSentAndTheScreenCloses() throws Exception {
        ((EditText) activity.findViewById(R.id.et_content)).setText("游戏卡住了");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("13800000000");

        activity.findViewById(R.id.tv_commit).performClick();
        // Submission is asynchronous, and the activity finishes only after the server answers.
        await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Index 0 is read, so the feedback has to be the first request this server recorded.
        String received = server.get().getReceived().get(0);
        // The prefix fixes the key order as content, contact, then the phead object, whose fields
        // are not checked. Passing received as the message shows the actual body on failure.
        assertTrue(received, received.startsWith(GameServer.FEEDBACK + " {\"content\":\"游戏卡住了\",\"contact\":\"13800000000\",\"phead\":{"));
    }

    @Test
    public void eachMissingFieldShowsItsToastAndSendsNothing() throws Exception {
        // Content is checked before contact, so an empty form gives the content toast first.
        activity.findViewById(R.id.tv_commit).performClick();
        assertEquals("请先填写您的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_content)).setText("游戏卡住了");
        activity.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());

        // Absence has no condition to await, so a fixed sleep gives any stray request time to
        // arrive.
        Thread.sleep(200);
        assertFalse(feedbackReceived());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedFormStaysOpenAndBackReturnsToTheGame() throws Exception {
        server.get().setFailing(true);
        ((EditText) activity.findViewById(R.id.et_content)).setText("游戏卡住了");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("13800000000");
        activity.findViewById(R.id.tv_commit).performClick();
        await(this::feedbackReceived);
        // After the request arrives, the sleep and idle let the failure response reach the main
        // thread before the screen is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_titlebar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
