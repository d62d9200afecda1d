/*
 * Robolectric tests for the Hub feed and the Messages screen, each reached through
 * ScreenHost.fromDashboard, whose result is kept in host for the screen, the activity and the
 * fragment manager. Data is seeded and checked on the server through ask and inbox, and
 * System.nanoTime makes texts unique so repeated runs do not match older rows. post and message
 * scroll a RecyclerView until the wanted row is laid out, and the comment helpers nest: responses
 * opens comments, which opens the Hub and a post. Waits poll with ScreenHost.waitFor, and
 * release() calls AppStart.release after each test.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.adapters.MessageAdapter;
import app.crm.CrmHost;
import app.adapters.PostAdapter;
import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.R;
import valvotec.model.Profile;

/** The Hub and messages, each run from the app's start through the dashboard's Hub or Messages tile. */
@RunWith(RobolectricTestRunner.class)
public class HubMessagesTest {

    /**
     * Set by openHub and openMessages; tests that read it must call one of these first.
     */
    private ScreenHost host;

    @After
    public void release() {
        AppStart.release();
    }

    /**
     * keyValues alternate key and value, as ScreenHost.body takes them; the reply comes back as
     * raw text.
     */
    private static String ask(String path, String... keyValues) {
        return ScreenHost.data(path, ScreenHost.body(keyValues));
    }

    /** The messages in a user's inbox, as the stand-in holds them. */
    private static String inbox(String userId) {
        // Only the inBox member is returned, as JSON text for substring checks, so messages
        // elsewhere in the reply do not count.
        return JsonParser.parseString(ask("messages", "userId", userId)).getAsJsonObject().get("inBox").toString();
    }

    /** Starts the app, taps the dashboard's Hub tile (its storage permission granted) and waits for the feed. */
    private RecyclerView openHub() {
        // Both storage permissions are granted before the tile is tapped, so the Hub opens with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host = ScreenHost.fromDashboard(R.id.socialPage);
        RecyclerView feed = host.screen().findViewById(R.id.recyclePostList);
        // Needs both items in the adapter and laid-out children, since data arrives before rows
        // are bound.
        ScreenHost.waitFor("the feed", () -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        return feed;
    }

    /** Scrolls the feed to the post (further pages loading as the feed reaches its end) and returns its row. */
    private static View post(RecyclerView feed, String postId) {
        PostAdapter posts = (PostAdapter) feed.getAdapter();
        // A one-element array lets the polled lambda keep the found position between polls.
        int[] at = {-1};
        ScreenHost.waitFor("post " + postId, () -> {
            // The scan starts over only while no position is known; once found, at[0] stays fixed
            // and the loop is skipped.
            for (int i = 0; i < posts.getItemCount() && at[0] < 0; i++) {
                at[0] = postId.equals(posts.getPost(i).getPostId()) ? i : -1;
            }
            // Not found: scrolling to the last item lets the feed load its next page. With 10
            // posts and the id in the later 20, it scrolls to 9 and then to the found position,
            // say 14.
            feed.scrollToPosition(at[0] < 0 ? posts.getItemCount() - 1 : at[0]);
            // The row must also be laid out, since a found position can still be off screen until
            // the scroll is done.
            return at[0] >= 0 && feed.getLayoutManager().findViewByPosition(at[0]) != null;
        });
        return feed.getLayoutManager().findViewByPosition(at[0]);
    }

    /** Starts the app, taps the dashboard's Messages tile and waits for the inbox. */
    private View openMessages() {
        host = ScreenHost.fromDashboard(R.id.messagesBtn);
        View root = host.screen();
        // The list, its adapter and its items each may still be missing when the wait starts, so
        // all three are checked.
        ScreenHost.waitFor("the inbox", () -> root.findViewById(R.id.rvInbox) != null && ((RecyclerView) root.findViewById(R.id.rvInbox)).getAdapter() != null
                && ((RecyclerView) root.findViewById(R.id.rvInbox)).getAdapter().getItemCount() > 0);
        return root;
    }

    /** Scrolls a message list to the message with this subject and returns its row. */
    private static View message(RecyclerView list, String subject) {
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        int[] at = {-1};
        // Unlike post, a subject not found scrolls to position 0 and waits for data, without
        // paging.
        ScreenHost.waitFor("message " + subject, () -> {
            for (int i = 0; i < adapter.getItemCount() && at[0] < 0; i++) {
                at[0] = subject.equals(adapter.getItem(i).getMessageSubj()) ? i : -1;
            }
            list.scrollToPosition(Math.max(at[0], 0));
            return at[0] >= 0 && list.getLayoutManager().findViewByPosition(at[0]) != null;
        });
        return list.getLayoutManager().findViewByPosition(at[0]);
    }

    @Test
    public void theHubShowsTheFeedAndTodaysBirthdays() {
        RecyclerView feed = openHub();
        View newest = feed.getLayoutManager().findViewByPosition(0);
        // The first post of the server's first page, compared with the top row, proves the feed
        // keeps the server's order.
        JsonObject first = JsonParser.parseString(ask("posts", "userId", "1001", "first", "0", "last", "3")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(first.get("postText").getAsString(), CrmHost.text(newest, R.id.postText));
        assertEquals(first.getAsJsonObject("postUser").get("name").getAsString(), CrmHost.text(newest, R.id.personName));
        // The badge must show exactly one birthday today.
        ScreenHost.waitFor("the birthday badge", () -> "1".equals(CrmHost.text(host.screen(), R.id.birthdayCount)));
    }

    @Test
    public void aNewPostIsSharedAndShown() {
        RecyclerView feed = openHub();
        String text = "Yeni ürün tanıtımı " + System.nanoTime();
        // fabUp opens the post form; the latest dialog is that form.
        host.screen().findViewById(R.id.fabUp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_post)).setText(text);
        dialog.findViewById(R.id.bt_submit).performClick();
        // shared after the 4-second chance to take it back
        ScreenHost.idle(Duration.ofSeconds(4));
        ScreenHost.waitFor("the new post at the top", () -> feed.getLayoutManager().findViewByPosition(0) != null
                && text.equals(CrmHost.text(feed.getLayoutManager().findViewByPosition(0), R.id.postText)));
        // The server is asked for up to 100 posts, so the new one need not be the first.
        assertTrue(ask("posts", "userId", "1001", "first", "0", "last", "100").contains(text));
    }

    @Test
    public void myPostDeletedLeavesTheFeed() {
        String text = "Silinecek gönderi " + System.nanoTime();
        // The post is inserted before the Hub opens so it is in the feed on the first load; the
        // body's post field is a nested JSON object passed as a string, and the reply is the new
        // post's id.
        String postId = ask("postinsert", "userId", "1001", "companyCode", "MEP", "post", ScreenHost.body("postId", "0", "postText", text).toString(), "size", "0");
        RecyclerView feed = openHub();
        post(feed, postId).findViewById(R.id.more).performClick();
        // Delete in the post's menu, then ScreenHost.confirm accepts the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ScreenHost.confirm();
        ScreenHost.waitFor("the post gone from the feed", () -> !ScreenHost.rows(host.screen(), R.id.recyclePostList).contains(text));
        // The server must no longer list the text among its first 100 posts.
        assertTrue(!ask("posts", "userId", "1001", "first", "0", "last", "100").contains(text));
    }

    /** A recording over 10 MB, added while editing a post, is refused and the compress dialog closes. */
    @Test
    public void aTooLargeVideoAddedToAPostLeavesTheScreenFree() throws Exception {
        String postId = ask("postinsert", "userId", "1001", "companyCode", "MEP", "post", ScreenHost.body("postId", "0", "postText", "Videolu gönderi", "postLocationLatitude", "0", "postLocationLongitude", "0").toString(), "size", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a camera app on the device
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camera);
        post(openHub(), postId).findViewById(R.id.more).performClick();
        // The path to the video option: the post menu's edit, then the form's photo button, then
        // the video choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_video).performClick();
        java.io.File video = java.io.File.createTempFile("kayit", ".mp4");
        // setLength makes an 11 MiB file without writing data, just over the 10 MB limit.
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(video, "rw")) {
            file.setLength(11 * 1024 * 1024);
        }
        // The capture request is answered with RESULT_OK and the file's URI as its data, as a
        // camera app would answer.
        android.content.Intent record = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        shadowOf(host.activity()).receiveResult(record, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(video)));
        // The dialog opened right after the result is the progress dialog, kept to check that it
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        ScreenHost.waitFor("the size error", () -> "Dosya boyut sınırını aştı. Boyut Sınırı 10 MB".equals(CrmHost.snackbar(host.activity())));
        ScreenHost.idle(Duration.ofMillis(200));
        // After the size error, the progress dialog must be dismissed so the screen takes input
        // again.
        assertTrue(!progress.isShowing());
    }

    /** A video picked from the files for a post, its name not ending in .mp4, is compressed into a new file and keeps its own content. */
    @Test
    public void aPickedVideoNotNamedMp4KeepsItsContent() throws Exception {
        String postId = ask("postinsert", "userId", "1001", "companyCode", "MEP", "post", ScreenHost.body("postId", "0", "postText", "Videolu gönderi", "postLocationLatitude", "0", "postLocationLongitude", "0").toString(), "size", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post(openHub(), postId).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_storage).performClick();
        // A .3gp name with 4096 zero bytes, so the video does not end in .mp4.
        java.io.File video = java.io.File.createTempFile("kayit", ".3gp");
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        // The picker request is answered with RESULT_OK and the file's URI, as a file picker would
        // answer.
        android.content.Intent pick = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        shadowOf(host.activity()).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(video)));
        Dialog progress = ShadowDialog.getLatestDialog();
        ScreenHost.waitFor("the compression", () -> !progress.isShowing());
        // The source keeps its 4096 bytes, so the compression wrote into another file.
        assertEquals(4096, video.length());
    }

    @Test
    public void aLikeShowsThePostsNewLikeCount() {
        View row = post(openHub(), "PS4");
        TextView count = row.findViewById(R.id.likeCount);
        String before = String.valueOf(count.getText());
        row.findViewById(R.id.imageLike).performClick();
        ScreenHost.waitFor("the new count", () -> !before.equals(String.valueOf(count.getText())));
        // The likes are read from the server as a list; its size gives the count the row must
        // show.
        List<?> likes = new com.google.gson.Gson().fromJson(ask("postlikes", "userId", "1001", "postId", "PS4"), List.class);
        // The expected label is the hublike resource formatted with that size, so wording and
        // number are both checked.
        assertEquals(row.getResources().getString(R.string.hublike, String.valueOf(likes.size())), String.valueOf(count.getText()));
        // Gson's parsed maps print as key=value, so this finds a like from user 1001.
        assertTrue(likes.toString().contains("userId=1001"));
    }

    /** On a device east of UTC, as the server stamps comments in UTC. */
    @Test
    public void aCommentIsShownUnderThePost() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally even when the test fails.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Istanbul"));
        try {
            commentUnderThePost();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    private void commentUnderThePost() {
        post(openHub(), "PS3").findViewById(R.id.commentLayout).performClick();
        ScreenHost.idle(Duration.ofMillis(200));
        // The comments sheet is a child fragment of HubFragment tagged "test", reached after a
        // short idle.
        View sheet = ((HubFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getChildFragmentManager().findFragmentByTag("test").getView();
        String comment = "Ben de okudum " + System.nanoTime();
        sheet.findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_post)).setText(comment);
        dialog.findViewById(R.id.bt_submit).performClick();
        ScreenHost.waitFor("the comment in the list", () -> ScreenHost.texts(sheet).contains(comment));
        // Status 0 asks the server for the post's comments.
        assertTrue(ask("postcomments", "userId", "1001", "postId", "PS3", "statu", "0").contains(comment));
        // The expected label comes from the same timeAgoShort for now, so a UTC stamp read as
        // local time shows up as a different label.
        assertEquals(app.util2.DeviceUtils.timeAgoShort(new java.util.Date()), CrmHost.text(CrmHost.row(sheet, R.id.recyclerComments, comment), R.id.commentDate));
    }

    /** Opens the post's comments and waits for the comment with this text. */
    private androidx.fragment.app.Fragment comments(String postId, String comment) {
        post(openHub(), postId).findViewById(R.id.commentLayout).performClick();
        ScreenHost.idle(Duration.ofMillis(200));
        // The sheet is a child of the Hub fragment; the wait needs the given comment among its
        // rows.
        androidx.fragment.app.Fragment comments = ((HubFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getChildFragmentManager().findFragmentByTag("test");
        ScreenHost.waitFor("the comment", () -> ScreenHost.rows(comments.getView(), R.id.recyclerComments).contains(comment));
        return comments;
    }

    /** Opens the post's comments, then the responses to the comment with this text, and waits for them. */
    private CommentResponsesFragment responses(String postId, String comment) {
        androidx.fragment.app.Fragment comments = comments(postId, comment);
        // Taps the comment-count view in the row holding this comment, which opens its responses.
        CrmHost.tapRow(comments.getView(), R.id.recyclerComments, comment, R.id.commentCount);
        ScreenHost.idle(Duration.ofMillis(200));
        CommentResponsesFragment responses = (CommentResponsesFragment) comments.getChildFragmentManager().findFragmentByTag("test");
        // The progress view turning GONE is taken as the responses having loaded.
        ScreenHost.waitFor("the responses", () -> responses.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return responses;
    }

    /** A reply liked as its screen is closed: the like is stored, and its late answer breaks nothing. */
    @Test
    public void aReplyLikedAsItsScreenClosesIsStored() {
        CommentResponsesFragment responses = responses("PS1", "Saat kaçta başlıyor?");
        // The like is tapped and the screen closed at once, so the answer arrives after the
        // fragment is gone.
        CrmHost.tapRow(responses.getView(), R.id.recyclerResponses, "14:00'te, konferans salonunda.", R.id.imageLike);
        responses.getView().findViewById(R.id.bt_close).performClick();
        // With status 1 the same endpoint is asked with CM2 in postId instead of the post's id.
        ScreenHost.waitFor("the stored like", () -> ask("postcomments", "userId", "1001", "postId", "CM2", "statu", "1").contains("\"like\":true"));
        // The idle lets the late answer arrive; the fragment must then no longer be added.
        ScreenHost.idle(Duration.ofMillis(500));
        assertTrue(!responses.isAdded());
    }

    /** A comment liked as its screen is closed: the like is stored, and its late answer breaks nothing. */
    @Test
    public void aCommentLikedAsItsScreenClosesIsStored() {
        androidx.fragment.app.Fragment comments = comments("PS1", "Saat kaçta başlıyor?");
        CrmHost.tapRow(comments.getView(), R.id.recyclerComments, "Saat kaçta başlıyor?", R.id.imageLike);
        comments.getView().findViewById(R.id.bt_close).performClick();
        // Status 0 with the post's id returns the comments, where the like must be stored.
        ScreenHost.waitFor("the stored like", () -> ask("postcomments", "userId", "1001", "postId", "PS1", "statu", "0").contains("\"like\":true"));
        ScreenHost.idle(Duration.ofMillis(500));
        assertTrue(!comments.isAdded());
    }

    /** A new reply, which the server stamps in UTC, shows under its comment as just now on a device east of UTC. */
    @Test
    public void aNewReplyShowsAsJustNowOutsideUtc() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Istanbul"));
        try {
            String reply = "Ben de geleceğim " + System.nanoTime();
            CommentResponsesFragment responses = responses("PS1", "Saat kaçta başlıyor?");
            responses.getView().findViewById(R.id.fab_add).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_post)).setText(reply);
            dialog.findViewById(R.id.bt_submit).performClick();
            ScreenHost.waitFor("the reply in the list", () -> ScreenHost.rows(responses.getView(), R.id.recyclerResponses).contains(reply));
            View row = CrmHost.row(responses.getView(), R.id.recyclerResponses, reply);
            // The label must equal timeAgoShort for now, the short form for a brand-new reply.
            assertEquals(app.util2.DeviceUtils.timeAgoShort(new java.util.Date()), CrmHost.text(row, R.id.commentDate));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPostsPhotoLoadsFullScreen() {
        View row = post(openHub(), "PS2");
        ViewPager photos = row.findViewById(R.id.postImagePager);
        // Taps the first page of the post's photo pager, which opens the full-screen media
        // fragment.
        photos.getChildAt(0).findViewById(R.id.lyt_parent).performClick();
        ScreenHost.idle(Duration.ofMillis(100));
        // The full-screen view is a child of the content fragment tagged "fullscreenmedia".
        androidx.fragment.app.Fragment full = host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentByTag("fullscreenmedia");
        assertEquals("fuar.png", CrmHost.text(full.getView(), R.id.headerText));
        android.widget.ImageView image = full.getView().findViewById(R.id.image);
        // The progress view leaving VISIBLE marks the end of the load, whether it worked or not.
        ScreenHost.waitFor("the photo", () -> full.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // the stand-in's fuar.png is all amber; the placeholder a failed load shows is grey
        assertEquals(0xFFFFC107, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void theAuthorOfAPostOpensTheirCard() {
        post(openHub(), "PS3").findViewById(R.id.personImage).performClick();
        // Both the fragment type and the person's name in the screen's texts are needed before the
        // fields are read.
        ScreenHost.waitFor("the card", () -> host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactDetailFragment
                && host.screen() != null && ScreenHost.texts(host.screen()).contains("Ayşe Demir"));
        assertEquals("ayse.demir@company.example", CrmHost.text(host.screen(), R.id.contactDetailEmail));
        assertEquals("0532 111 1002", CrmHost.text(host.screen(), R.id.contactDetailMobile));
    }

    /** The birthday message form sends, and sends again when opened a second time. */
    @Test
    public void aBirthdayMessageReachesTheColleague() {
        openHub();
        // The badge is the action view of the toolbar's birthday item, not a view in the screen.
        View badge = ((Toolbar) host.screen().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_birthday).getActionView();
        ScreenHost.waitFor("today's birthday", () -> "1".equals(CrmHost.text(badge, R.id.birthdayCount)));
        // a tap before the list has come only loads it (HubFragment.onCreateOptionsMenu): tap again a second later, as a user would
        long[] tapped = {0};
        ScreenHost.waitFor("the birthday list", () -> {
            Dialog open = ShadowDialog.getLatestDialog();
            // Taps again at most once a second while no dialog with the birthday list is showing;
            // tapped starting at 0 makes the first poll tap at once.
            if ((open == null || !open.isShowing() || open.findViewById(R.id.birthdayPersons) == null) && System.currentTimeMillis() - tapped[0] > 1000) {
                tapped[0] = System.currentTimeMillis();
                badge.performClick();
            }
            // The dialog must hold the list and at least one laid-out row.
            return open != null && open.findViewById(R.id.birthdayPersons) != null && ((RecyclerView) open.findViewById(R.id.birthdayPersons)).getChildCount() > 0;
        });
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.birthdayPersons);
        assertEquals("Ayşe Demir", CrmHost.text(list.getChildAt(0), R.id.contact_name));
        list.getChildAt(0).findViewById(R.id.btnSendMessage).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        String wish = "İyi ki doğdun " + System.nanoTime();
        ((EditText) message.findViewById(R.id.desc)).setText(wish);
        message.findViewById(R.id.btnsend).performClick();
        // Success shows as a toast, read through ShadowToast.
        ScreenHost.waitFor("the confirmation", () -> "Mesajınız Gönderilmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inbox("1002").contains(wish));
        // the form, opened again, sends a second message
        list.getChildAt(0).findViewById(R.id.btnSendMessage).performClick();
        String again = "Nice yıllara " + System.nanoTime();
        ((EditText) message.findViewById(R.id.desc)).setText(again);
        // The send button must still be enabled after the first send, or the second message could
        // not go out.
        assertTrue(message.findViewById(R.id.btnsend).isEnabled());
        message.findViewById(R.id.btnsend).performClick();
        ScreenHost.waitFor("the second message in her inbox", () -> inbox("1002").contains(again));
    }

    @Test
    public void aMessageOpenedIsReadAndMarkedRead() {
        View root = openMessages();
        message(root.findViewById(R.id.rvInbox), "Fatura").findViewById(R.id.lyt_parent).performClick();
        // The dialog's content root is searched for the message body.
        assertEquals("C101 faturası kesildi.", CrmHost.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.desc));
        // Same regex as in HomeTest: an object holding messageId "MS4" and, later in it, isRead
        // true.
        ScreenHost.waitFor("the stored read mark", () -> ask("messages", "userId", "1001").matches(".*\\{[^{}]*\"messageId\":\"MS4\"[^{}]*\"isRead\":true.*"));
    }

    @Test
    public void aReplyGoesToTheSender() {
        View root = openMessages();
        message(root.findViewById(R.id.rvInbox), "Bütçe toplantısı").findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.replyButton).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        String text = "Cuma günü iletiyorum " + System.nanoTime();
        ((EditText) reply.findViewById(R.id.replyMessage)).setText(text);
        reply.findViewById(R.id.submit).performClick();
        // The reply must reach the inbox of user 1008, the original message's sender.
        ScreenHost.waitFor("the reply in the sender's inbox", () -> inbox("1008").contains(text));
    }

    @Test
    public void aMessageDeletedLeavesTheInbox() {
        String subject = "Silinecek mesaj " + System.nanoTime();
        // Seeded with a unique subject so the row can be found and its removal checked.
        ask("sendmessage", "userId", "1002", "fromUserId", "1001", "messageSubj", subject, "messageDesc", "Bilgi.");
        View root = openMessages();
        message(root.findViewById(R.id.rvInbox), subject).findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibDeleteMessage).performClick();
        ScreenHost.confirm();
        ScreenHost.waitFor("the message gone from the inbox", () -> !ScreenHost.rows(root, R.id.rvInbox).contains(subject));
        assertTrue(!inbox("1001").contains(subject));
    }

    @Test
    public void aSentMessageDeletedLeavesTheSentBox() {
        String subject = "Gönderilmiş mesaj " + System.nanoTime();
        ask("sendmessage", "userId", "1001", "fromUserId", "1002", "messageSubj", subject, "messageDesc", "Bilgi.");
        View root = openMessages();
        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView sent = root.findViewById(R.id.rvSendbox);
        ScreenHost.waitFor("the sent box", () -> sent.getAdapter() != null && sent.getAdapter().getItemCount() > 0);
        message(sent, subject).findViewById(R.id.lyt_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibDeleteMessage).performClick();
        ScreenHost.confirm();
        ScreenHost.waitFor("the message gone from the sent box", () -> !ScreenHost.rows(root, R.id.rvSendbox).contains(subject));
        // The whole messages reply for user 1001 is checked, not only its inbox.
        assertTrue(!ask("messages", "userId", "1001").contains(subject));
    }

    /** Opens the new-message form from the Messages screen, types into its receiver field and taps the one suggestion. */
    private Dialog newMessageTo(String typed) {
        openMessages().findViewById(R.id.fabNewMessage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView receiver = dialog.findViewById(R.id.receiverPersonel);
        // Focus and text start the filtering; the wait needs exactly one suggestion before the
        // drop-down is shown.
        receiver.requestFocus();
        receiver.setText(typed);
        ScreenHost.waitFor("the suggestions", () -> receiver.getAdapter().getCount() == 1);
        // the view shows its suggestions itself when its window has the focus, which a test's dialog lacks
        receiver.showDropDown();
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        // The popup's list must have its one row laid out before it is clicked.
        ScreenHost.waitFor("the suggestion's row", () -> suggestions.getListView().getChildCount() == 1);
        suggestions.performItemClick(0);
        return dialog;
    }

    @Test
    public void aNewMessageReachesTheChosenPersonsInbox() {
        Dialog dialog = newMessageTo("Ayşe");
        // The field now shows the picked person's full name instead of the typed part.
        assertEquals("Ayşe Demir", CrmHost.text(dialog.findViewById(android.R.id.content), R.id.receiverPersonel));
        String text = "Haftalık rapor ekte " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.subject)).setText("Rapor");
        ((EditText) dialog.findViewById(R.id.desc)).setText(text);
        dialog.findViewById(R.id.btnsend).performClick();
        // sent after the 4-second chance to take it back
        ScreenHost.idle(Duration.ofSeconds(4));
        // The wait checks the receiver's inbox, user 1002.
        ScreenHost.waitFor("the message in Ayşe's inbox", () -> inbox("1002").contains(text));
    }

    @Test
    public void myselfIsNotOfferedAsReceiver() {
        openMessages().findViewById(R.id.fabNewMessage).performClick();
        ListAdapter offered = ((AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.receiverPersonel)).getAdapter();
        // At least one offer must exist, so the loop below cannot pass on an empty list.
        assertTrue(offered.getCount() > 0);
        for (int i = 0; i < offered.getCount(); i++) {
            // No offered Profile may carry user id 1001, the user these tests act as.
            assertNotEquals("1001", ((Profile) offered.getItem(i)).getUserId());
        }
    }

    /** The receiver, cleared when the subject was left blank, must be picked again before a send. */
    @Test
    public void aReceiverClearedForABlankSubjectIsNotSentTo() {
        Dialog dialog = newMessageTo("Ayşe");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Bilgi.");
        // Sending with the subject left blank must clear the receiver field.
        dialog.findViewById(R.id.btnsend).performClick();
        assertEquals("", CrmHost.text(dialog.findViewById(android.R.id.content), R.id.receiverPersonel));
        ((EditText) dialog.findViewById(R.id.subject)).setText("Rapor");
        dialog.findViewById(R.id.btnsend).performClick();
        // The dialog stays open because the receiver is now empty, even though the subject is
        // filled.
        assertTrue(dialog.isShowing());
    }
}
