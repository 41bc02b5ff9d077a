package com.valtarel.fenshen.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import app.core.FeedbackOpener;
import app.core.FeedbackSender;
import app.core.StartupSupport;

import com.valtarel.fenshen.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The help page and the feedback form behind it. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void theHelpPagesFeedbackLinkOpensTheFeedbackScreen() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.help_web);
        assertEquals(HelpActivity.HELP_URL, shadowOf(page).getLastLoadedUrl());
        // What the page's script does when the link is tapped.
        ((FeedbackOpener) shadowOf(page).getJavascriptInterface(HelpActivity.BRIDGE)).openFeedBack();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsStoredWithItsContactAndTheFormCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Shorter than five characters (an empty text too) can't be sent.
        assertFalse(form.submitButton.isEnabled());
        form.contentInput.setText("abcd");
        assertFalse(form.submitButton.isEnabled());

        form.contentInput.setText("The second copy loses its login");
        ((EditText) form.findViewById(R.id.contact_input)).setText("13800000000");
        assertTrue(form.submitButton.isEnabled());
        form.submitButton.performClick();

        File stored = new File(app.getFilesDir(), FeedbackSender.FILE);
        long end = System.currentTimeMillis() + 10_000;
        while (!form.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(form.isFinishing());
        assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(stored.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        JSONObject submission = new JSONObject(lines.get(0));
        assertEquals("The second copy loses its login", submission.getString("content"));
        assertEquals("13800000000", submission.getString("contact"));
        assertEquals(0, submission.getInt("type"));
        assertFalse(submission.getString("time").isEmpty());
    }
}
