package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import app.adapters.MessageAdapter;
import app.crm.CrmHost;
import valvotec.mepsanwflow.R;
import valvotec.model.RequestSingleton;
import valvotec.model.GeneralResponse;

/**
 * Part C1's jobs (jobs.md C). Each screen is opened in CrmHost with the Bundle keys that
 * MainActivity.navigateTo gives it ("userId" always, "user" for the screens it names) or, for the
 * screens a screen opens, the keys that screen gives; HomeTest reaches the dashboard and the
 * drawer's pages from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeServicesTest {

    private static final String USER_ID = "1001";

    /** Answers still on their way are dropped and Glide is let go, so nothing runs in the next test. */
    @After
    public void release() {
        RequestSingleton.getInstance(RuntimeEnvironment.getApplication()).cancelAll("MEP_WF");
        Glide.tearDown();
    }

    /** True when some shown TextView under root reads exactly text. */
    private static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View open(Fragment fragment, String... keyValues) {
        CrmHost host = CrmHost.open(fragment, keyValues);
        return host.getWindow().getDecorView();
    }

    /** What the server's stand-in answers to a call, as the app would send it. */
    static String ask(String path, JsonObject body) {
        return new com.google.gson.Gson().fromJson(ScreenHost.ask(path, body.toString()), GeneralResponse.class).getData();
    }

    static JsonObject body(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** The row of a list that shows text, or null. */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Scrolls a message list to the message with this subject and returns its row, or null. */
    private static View scrollToMessage(RecyclerView list, String subject) {
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (subject.equals(adapter.getItem(i).getMessageSubj())) {
                list.scrollToPosition(i);
                CrmHost.idle(Duration.ofMillis(100));
                return rowShowing(list, subject);
            }
        }
        return null;
    }

    private static void tapYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first post the stand-in lists, which the feed shows first. */
    private static JsonObject newestPost() {
        return JsonParser.parseString(ask("posts", body("userId", USER_ID, "first", "0", "last", "3"))).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Opens the Hub and waits until it shows the text of the stand-in's first post. */
    private static HubFragment openHub(String newestText) {
        HubFragment hub = new HubFragment();
        View root = open(hub, "userId", USER_ID);
        CrmHost.waitFor("the posts", () -> showsText(root, newestText));
        return hub;
    }

    private static View firstRow(HubFragment hub) {
        return ((RecyclerView) hub.getView().findViewById(R.id.recyclePostList)).getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void hubShowsTheFeed() {
        JsonObject newest = newestPost();
        View row = firstRow(openHub(newest.get("postText").getAsString()));
        assertTrue(showsText(row, newest.getAsJsonObject("postUser").get("name").getAsString()));
    }

    @Test
    public void likingAPostIsStoredAndCounted() {
        JsonObject newest = newestPost();
        String postId = newest.get("postId").getAsString();
        HubFragment hub = openHub(newest.get("postText").getAsString());
        boolean liked = ask("postlikes", body("userId", USER_ID, "postId", postId)).contains("\"userId\":\"1001\"");
        firstRow(hub).findViewById(R.id.imageLike).performClick();
        CrmHost.waitFor("the stored like", () -> liked != ask("postlikes", body("userId", USER_ID, "postId", postId)).contains("\"userId\":\"1001\""));
    }

    @Test
    public void aCommentOnAPostIsStored() {
        JsonObject newest = newestPost();
        HubFragment hub = openHub(newest.get("postText").getAsString());
        firstRow(hub).findViewById(R.id.commentLayout).performClick();
        CrmHost.idle(Duration.ofMillis(200));
        View root = hub.getChildFragmentManager().findFragmentByTag("test").getView();
        CrmHost.waitFor("the comments", () -> !CrmHost.shown(root, R.id.progress));
        String comment = "Ben de geliyorum " + System.nanoTime();
        root.findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_post)).setText(comment);
        dialog.findViewById(R.id.bt_submit).performClick();
        CrmHost.waitFor("the confirmation", () -> "Yorum gönderildi.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ask("postcomments", body("userId", USER_ID, "postId", newest.get("postId").getAsString(), "statu", "0")).contains(comment));
    }

    @Test
    public void aColleaguesCardShowsTheirContacts() {
        View root = open(new ContactDetailFragment(), "personCode", "P1002");
        CrmHost.waitFor("the card", () -> showsText(root, "Ayşe Demir"));
        assertEquals("İnsan Kaynakları Uzmanı", CrmHost.text(root, R.id.contactDetailTitle));
        assertEquals("ayse.demir@company.example", CrmHost.text(root, R.id.contactDetailEmail));
        assertEquals("0532 111 1002", CrmHost.text(root, R.id.contactDetailMobile));
    }

    @Test
    public void theInboxListsTheUsersMessages() {
        View root = open(new MessagesFragment(), "userId", USER_ID);
        CrmHost.waitFor("the inbox", () -> showsText(root, "Bütçe toplantısı"));
    }

    @Test
    public void aNewMessageIsSentAfterTheUndoDelay() {
        View root = open(new MessagesFragment(), "userId", USER_ID);
        CrmHost.idle(Duration.ofSeconds(1));
        root.findViewById(R.id.fabNewMessage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView receiver = dialog.findViewById(R.id.receiverPersonel);
        int ayse = -1;
        for (int i = 0; i < receiver.getAdapter().getCount() && ayse < 0; i++) {
            if (String.valueOf(receiver.getAdapter().getItem(i)).contains("Ayşe") ) ayse = i;
        }
        receiver.getOnItemClickListener().onItemClick(null, null, Math.max(ayse, 1), 0);
        ((EditText) dialog.findViewById(R.id.subject)).setText("Rapor");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Haftalık rapor ekte.");
        dialog.findViewById(R.id.btnsend).performClick();
        CrmHost.idle(Duration.ofSeconds(5));
        assertTrue(ask("messages", body("userId", USER_ID)).contains("Haftalık rapor ekte."));
    }

    @Test
    public void aNewPostIsShared() {
        HubFragment hub = openHub(newestPost().get("postText").getAsString());
        String text = "Yeni ürün tanıtımı " + System.nanoTime();
        hub.getView().findViewById(R.id.fabUp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_post)).setText(text);
        dialog.findViewById(R.id.bt_submit).performClick();
        // shared after the 4-second chance to take it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        CrmHost.waitFor("the stored post", () -> ask("posts", body("userId", USER_ID, "first", "0", "last", "100")).contains(text));
    }

    @Test
    public void deletingMyPostRemovesIt() {
        String text = "Silinecek gönderi " + System.nanoTime();
        JsonObject post = body("postId", "0", "postText", text);
        ask("postinsert", body("userId", USER_ID, "companyCode", "MEP", "post", post.toString(), "size", "0"));
        HubFragment hub = new HubFragment();
        View root = open(hub, "userId", USER_ID);
        CrmHost.waitFor("my post", () -> showsText(root, text));
        rowShowing(hub.getView().findViewById(R.id.recyclePostList), text).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        tapYes();
        CrmHost.waitFor("the post gone from the stand-in", () -> !ask("posts", body("userId", USER_ID, "first", "0", "last", "100")).contains(text));
    }

    @Test
    public void aReplyGoesToTheSender() {
        View root = open(new MessagesFragment(), "userId", USER_ID);
        CrmHost.waitFor("the inbox", () -> showsText(root, "Bütçe toplantısı"));
        RecyclerView inbox = root.findViewById(R.id.rvInbox);
        rowShowing(inbox, "Bütçe toplantısı").findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.replyButton).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        String text = "Cuma günü iletiyorum " + System.nanoTime();
        ((EditText) reply.findViewById(R.id.replyMessage)).setText(text);
        reply.findViewById(R.id.submit).performClick();
        CrmHost.waitFor("the reply in the sender's inbox", () -> ask("messages", body("userId", "1008")).contains(text));
    }

    @Test
    public void aMessageDeletedFromTheInboxIsGone() {
        String subject = "Silinecek mesaj " + System.nanoTime();
        ask("sendmessage", body("userId", "1002", "fromUserId", USER_ID, "messageSubj", subject, "messageDesc", "Bilgi."));
        View root = open(new MessagesFragment(), "userId", USER_ID);
        CrmHost.waitFor("the message", () -> showsText(root, subject));
        rowShowing(root.findViewById(R.id.rvInbox), subject).findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibDeleteMessage).performClick();
        tapYes();
        CrmHost.waitFor("the message gone from the stand-in", () -> !ask("messages", body("userId", USER_ID)).contains(subject));
    }

    @Test
    public void aSentMessageDeletedFromTheSentBoxIsGone() {
        String subject = "Gönderilmiş mesaj " + System.nanoTime();
        ask("sendmessage", body("userId", USER_ID, "fromUserId", "1002", "messageSubj", subject, "messageDesc", "Bilgi."));
        View root = open(new MessagesFragment(), "userId", USER_ID);
        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView sent = root.findViewById(R.id.rvSendbox);
        CrmHost.waitFor("the sent message", () -> scrollToMessage(sent, subject) != null);
        rowShowing(sent, subject).findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibDeleteMessage).performClick();
        tapYes();
        CrmHost.waitFor("the message gone from the stand-in", () -> !ask("messages", body("userId", USER_ID)).contains(subject));
    }
}

