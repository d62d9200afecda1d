/*
 * Shows the user's inbox from a workflow web service and lets the user search, read, reply to and
 * delete messages, one at a time or by multi-selection. messages holds the last loaded inbox, and
 * the search listener copies the matching entries into filteredMessages, which is the list the
 * adapter shows, so row positions index filteredMessages. Each server call is a Volley POST whose
 * JSON body carries userId, and its callback updates both lists and the views. A long press opens
 * a support action mode whose menu deletes the selected messages or marks them read. Two dialogs,
 * built once, show a message's detail and a reply form.
 */
package app.selfservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;

import app.adapters.MessageAdapter;
import app.util2.AppUtils;
import app.util2.DeviceUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Message;
import valvotec.model.MessageHolder;
import valvotec.model.RequestSingleton;

/**
 * The host activity must be an AppCompatActivity, because selection mode is started through
 * startSupportActionMode on a cast of getActivity().
 */
public class MessageListFragment extends Fragment{

    /**
     * Full inbox from the most recent load. It is cleared at the start of each loadMessages and
     * trimmed by successful single deletes.
     */
    private List<Message> messages;
    private MessageAdapter adapter;
    private Gson gson;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout progressLayout;
    private Dialog replyDialog;
    private Dialog detailDialog;
    private String userId;
    private LinearLayout emptyBox;

    /**
     * Shown while at least one row is selected. It is hidden again by updateSelection when the
     * count drops to 0, or by onDestroyActionMode.
     */
    private LinearLayout selectedLayout;
    private CheckBox selectAllCheckBox;
    private ActionCallback actionCallback;
    /**
     * Non-null only while selection mode is active. onDestroyActionMode sets it back to null, so
     * the next startSelection opens a new mode.
     */
    private ActionMode actionMode;
    /**
     * Number of replies still awaited from the follow-up deletes of a batch started by
     * deleteMessages. deleteMessage decrements it for each position -1 reply, whether the delete
     * succeeded or failed.
     */
    private int pendingDeletes;
    /**
     * Finish step of that batch. deleteMessages sets it, and it runs once pendingDeletes reaches
     * 0.
     */
    private Runnable deletesDone;

    /**
     * Last text typed in the search view, null until the first change. onCreateOptionsMenu uses it
     * to restore the search box, and loadMessages uses it to filter freshly loaded messages.
     */
    private String searchQuery;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Each keystroke rebuilds filteredMessages from the full list, and a null or empty
            // query restores every message. The query, subject and sender name are all uppercased
            // with the Turkish locale.
            filteredMessages.clear();
            adapter.notifyDataSetChanged();

            if(newText != null && !newText.isEmpty()){
                for (Message message : messages){

                    if(message.getMessageSubj().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))
                            || message.getFromUserName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))))
                        filteredMessages.add(message);
                }

            }else {
                filteredMessages.addAll(messages);
            }

            adapter.notifyDataSetChanged();
            searchQuery = newText;

            // Returning false leaves the SearchView's default behaviour in place; the filtering
            // above runs on every change regardless.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Nothing extra happens on submit, since filtering already ran on each text change.
            return false;
        }
    };
    /**
     * Rows the adapter shows: the entries of messages that match searchQuery, held as the same
     * Message objects, so a read flag set through one list is visible in the other.
     */
    private List<Message> filteredMessages;

    /**
     * Builds the fragment with its arguments. userId goes into every request body, and an optional
     * message id makes the first successful load open that message's detail dialog.
     */
    public static MessageListFragment newInstance(String userId, String messageId)
    {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        if(messageId != null)
        args.putString("id",messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayList<>();
        filteredMessages = new ArrayList<>();
        // The detail and reply dialogs are built here once, from the activity the fragment is
        // already attached to, and are reused for every message.
        initDialogs();
        gson = new Gson();
        setHasOptionsMenu(true);

        actionCallback = new ActionCallback();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops every item already in the menu, the host's included, before inflating the search
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);

        MenuItem searchItem = menu.findItem(R.id.searchBar);
        SearchView actSearchBox = (SearchView) searchItem.getActionView();
        actSearchBox.setQueryHint(getString(R.string.messagesInboxSearch)); // Arama yap
        actSearchBox.setOnQueryTextListener(queryListener);

        // After the menu is rebuilt, a non-empty saved query is put back into the expanded search
        // view without submitting it.
        if(searchQuery != null && !searchQuery.isEmpty()){
            actSearchBox.setIconified(false);
            actSearchBox.setQuery(searchQuery,false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        progressLayout = view.findViewById(R.id.progress);
        emptyBox = view.findViewById(R.id.llEmptyBox);
        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.messagesInboxEmpty));

        swipeRefresh = view.findViewById(R.id.srlInbox);
        selectAllCheckBox = view.findViewById(R.id.allItemSelect);
        selectedLayout = view.findViewById(R.id.selectedLayout);

        recyclerView = view.findViewById(R.id.rvInbox);
        messages = new ArrayList<>();
        gson = new Gson();

        // userId comes only from the arguments set by newInstance; without arguments it stays
        // null.
        if(getArguments() != null)
            userId = getArguments().getString("userId");

      // Checking the box selects every row and shows the count as the action mode's title.
      // Unchecking it, while a selection mode exists, clears the selection and finishes the mode,
      // and onDestroyActionMode then resets the rest of the selection UI.
      selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              if(((CheckBox)v).isChecked()){
                  adapter.selectAll();
                  int count = adapter.getSelectedCount();
                  actionMode.setTitle(String.valueOf(count));
                  actionMode.invalidate();
              }else{
                  if(actionMode != null){
                      adapter.resetSelection();
                      actionMode.finish();
                  }
              }
          }
      });

        // The adapter shows filteredMessages, so the positions passed to these callbacks index
        // that list. While any row is selected, a tap toggles that row instead of opening it. A
        // long press always toggles the row and starts selection mode if needed.
        adapter = new MessageAdapter(filteredMessages, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {

                if(adapter.getSelectedCount() > 0){
                    startSelection(position);
                }else{
                    Message message = (Message) item;
                    showDetail(message, position);
                }

            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {
                startSelection(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh fetches the whole inbox again, and loadMessages stops the spinner when
        // the reply or the error arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });

        // messages was replaced by an empty list above, so each newly built view fetches the inbox
        // here.
        if(messages.isEmpty())
            loadMessages();
        else{
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);

        }


        return view;
    }

    /**
     * Opens the selection action mode on the first selected row and then toggles the row at pos.
     * updateSelection needs actionMode to be non-null, which this step makes sure of.
     */
    private void startSelection(int pos) {

        if(actionMode == null){
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
        }

        updateSelection(pos);

    }

    /**
     * Drives the selection action mode. Its menu deletes the selected messages as a batch or marks
     * them read, and ending the mode clears the selection and restores the normal UI.
     */
    private class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The status bar is recoloured while the mode is active and set back in
            // onDestroyActionMode.
            AppUtils.setStatusBarColor(getActivity(), R.color.blue_grey_700);
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            // Tints the mark-read icon white with SRC_ATOP, which keeps the icon's shape and
            // replaces its colours.
            menu.findItem(R.id.action_read).getIcon().setColorFilter(getResources().getColor(R.color.mdtp_white), PorterDuff.Mode.SRC_ATOP);
            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false means the menu was not changed, so invalidate() from updateSelection
            // leaves it as inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.action_delete:

                    // The batch delete runs only after this non-cancelable confirmation; its
                    // discard button just closes it.
                    android.app.AlertDialog.Builder removeDailogBuilder = new android.app.AlertDialog.Builder(getActivity());

                    removeDailogBuilder.setTitle(getString(R.string.messageDeleteCheckedInfo));
                    removeDailogBuilder.setMessage(getString(R.string.messageDeleteCheckedInfoBody));

                    removeDailogBuilder.setCancelable(false)
                            .setPositiveButton(getString(R.string.approve), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The ids are collected before mode.finish() below, because
                                    // finishing runs onDestroyActionMode, which calls
                                    // adapter.clearSelection().
                                    List<String> messageIds = new ArrayList<>();

                                    for (Message message : adapter.getSelectedMessages()) {

                                        messageIds.add(message.getMessageId());
                                    }

                                    // A non-cancelable loading dialog covers the screen during the
                                    // batch. deleteMessages dismisses it when the first request
                                    // fails or when all replies are in.
                                    Dialog loadingDialog = new Dialog(getActivity());
                                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    loadingDialog.setContentView(R.layout.dialog_loading);
                                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    loadingDialog.setCancelable(false);

                                    RelativeLayout layout = loadingDialog.findViewById(R.id.lyt_progress);
                                    TextView errorText = loadingDialog.findViewById(R.id.message);
                                    errorText.setText("Mesajlar Siliniyor. L\u00fctfen Bekleyiniz.");
                                    layout.setAlpha(1);
                                    loadingDialog.show();

                                    // The first selected id is passed on its own because
                                    // deleteMessages deletes it first, before sending the rest.
                                    // The whole list, index 0 included, is passed as well.
                                    deleteMessages(messageIds, adapter.getSelectedMessages().get(0).getMessageId(), loadingDialog);
                                    mode.finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });

                    android.app.AlertDialog removeMessageDailog = removeDailogBuilder.create();
                    removeMessageDailog.show();

                    // Both items return false after showing their dialog. The mode is ended only
                    // by the dialog's approve button, so discarding keeps the selection.
                    return false;

                case R.id.action_read:

                    android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(getActivity());

                    alertBuilder.setTitle(getString(R.string.messageReadCheckedInfo));
                    alertBuilder.setMessage(getString(R.string.messageReadCheckedInfoBody));

                    alertBuilder.setCancelable(false)
                            .setPositiveButton(getString(R.string.approve), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    AppUtils.showInfoToast(getActivity(), getString(R.string.operationInfo));

                                    // Each unread selected message is marked read on the server
                                    // with position -1, so the server's reply changes nothing
                                    // locally. The local lists are updated at once through
                                    // markReadLocally, without waiting for that reply.
                                    for (int i = 0; i < adapter.getSelectedMessages().size(); i++) {

                                        if (!adapter.getSelectedMessages().get(i).isRead()){
                                            markAsRead(adapter.getSelectedMessages().get(i).getMessageId(), -1);
                                            markReadLocally(adapter.getSelectedMessages().get(i).getMessageId());
                                        }

                                    }

                                    // One second later the selection is cleared and the success
                                    // message is shown, whatever the server replied; this timer
                                    // does not wait for those replies.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {

                                                adapter.clearSelection();
                                                AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.messageReadDone));


                                        }
                                    }, 1000);


                                    mode.finish();

                                }
                            })
                            .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }


                            });



                    android.app.AlertDialog saveMessageDailog = alertBuilder.create();
                    saveMessageDailog.show();

                    return false;

            }

            // Items other than delete and read are not handled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {


                // Runs however the mode ends: the done button, mode.finish() or the select-all box
                // being unchecked. In each case it resets the selection state and the status bar
                // colour.
                adapter.clearSelection();
                actionMode = null;
                selectAllCheckBox.setChecked(false);
                selectedLayout.setVisibility(View.GONE);
                AppUtils.setStatusBarColor(getActivity(), R.color.colorPrimaryDark);


        }

        /**
         * Lets deletesDone fetch the inbox again through the callback after a batch delete.
         */
        private void reload()
        {
            loadMessages();
        }
    }

    /**
     * Deletes one message on the server. For a single delete from the detail dialog, position is a
     * row index into filteredMessages, and that row is removed on success. A position of -1 marks
     * a follow-up delete of a batch: it removes no row and instead counts down pendingDeletes. The
     * method is package-private so MessageConfirmDeleteListener can call it.
     */
    final void deleteMessage(final String messageId, final int position){

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/deletemessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {


                GeneralResponse response = gson.fromJson(s, GeneralResponse.class);

                // Example: with hasError false and position 3, the fourth shown row is removed
                // from filteredMessages, and the same Message object is then removed from
                // messages.
                if(!response.isHasError()){

                    if(position != -1){

                        Message removed = filteredMessages.remove(position);
                        messages.remove(removed);
                        AppUtils.showSuccessSnackbar(getActivity(),getString(R.string.messagesDelete));

                    }

                    adapter.notifyDataSetChanged();

                    // A single delete is started from the detail dialog, so that dialog is closed
                    // once the message is gone.
                    if(detailDialog.isShowing())
                        detailDialog.dismiss();

                    // The empty state depends on the full list, not on the filtered one.
                    if(messages.size() == 0){
                        emptyBox.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }


                }else {

                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                }

                // Reached both on success and on a server-reported error, so a failed follow-up
                // still counts. Because of &&, pendingDeletes is decremented only when position is
                // -1. With 2 pending, the first reply leaves 1, and the second leaves 0 and runs
                // deletesDone.
                if (position == -1 && --pendingDeletes == 0)
                    deletesDone.run();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // The activity check covers a reply that arrives after the fragment was detached.
                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                // Network failures also count down, so they still move the batch toward its finish
                // step.
                if (position == -1 && --pendingDeletes == 0)
                    deletesDone.run();
            }
        }){
            // The body is the JSON object with userId and messageId, as UTF-8 bytes; null is
            // returned only if UTF-8 encoding were unsupported.
            @Override
            public byte[] getBody() throws AuthFailureError{

                final JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("messageId", messageId);

                final String requestBody = jsonBody.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }
        };

        // The tag groups this fragment's requests, so Volley's cancelAll with the same tag can
        // cancel them together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    // The first selected message is deleted by this request, the others one by one once it succeeds.
    private void deleteMessages(List<String> selectedMessages, String messageId, Dialog dialog) {


                // Request for the first selected id; the other ids are sent only if it succeeds.
                // If it fails, the loading dialog is dismissed, and neither the remaining ids are
                // sent nor the list reloaded.
                StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/deletemessage", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {


                        GeneralResponse response = gson.fromJson(s, GeneralResponse.class);

                        if(!response.isHasError()){

                          // Index 0 is skipped because it is the id this request just deleted. The
                          // rest are sent with position -1, so none of them removes a row itself,
                          // and the list is reloaded once all of them have replied.
                          pendingDeletes = selectedMessages.size() - 1;
                          for(int i = 1; i < selectedMessages.size(); i++){

                              deleteMessage(selectedMessages.get(i), -1);

                          }

                            // Once every delete has replied, the list is reloaded from the server
                            // and the loading dialog closes. That dialog is not cancelable, so this
                            // and the error paths below are the places that dismiss it.
                            deletesDone = new Runnable() {

                                @Override
                                public void run() {

                                    // reload() and the snackbar both need the activity, so they
                                    // are skipped once the fragment has been detached. The dialog
                                    // is dismissed in either case.
                                    if (getActivity() != null)
                                        actionCallback.reload();
                                    dialog.dismiss();
                                    if (getActivity() != null)
                                        AppUtils.showSuccessSnackbar(getActivity(),getString(R.string.messageDeleteDone));



                                }
                            };
                            // With one selected message, pendingDeletes is 0 and the loop sent
                            // nothing, so the finish step runs here. Otherwise it runs in
                            // deleteMessage, from the reply that brings the count to 0. Example: 3
                            // selected messages give 2 follow-ups and a starting count of 2.
                            if (pendingDeletes == 0)
                                deletesDone.run();




                        }else {
                            // The server reported a failure for the first delete, so the loading
                            // dialog is closed and the server's message is shown.
                            dialog.dismiss();
                            AppUtils.showErrorSnackbar(getActivity(), response.getMessage());

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dialog.dismiss();
                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }
                }){

                    // This body sends messageId, the first selected id, not the whole list.
                    @Override
                    public byte[] getBody() throws AuthFailureError{

                        final JsonObject jsonBody = new JsonObject();

                        jsonBody.addProperty("userId", userId);
                        jsonBody.addProperty("messageId", messageId);


                        final String requestBody = jsonBody.toString();

                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {

                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }

                    }
                };

                request.setTag("MEP_WF");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }


    /**
     * Builds the detail and reply dialogs once. showDetail and showReply refill their views and
     * rebind their buttons on every use.
     */
    private void initDialogs() {

        detailDialog = new Dialog(getActivity());
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_message_detail);
        detailDialog.setCancelable(true);

        AppCompatButton closeDetail = detailDialog.findViewById(R.id.closeDetail);
        closeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        replyDialog = new Dialog(getActivity());
        replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        replyDialog.setContentView(R.layout.dialog_message_reply);
        replyDialog.setCancelable(true);

        View closeDialog = replyDialog.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyDialog.dismiss();
            }
        });

        // resize dialog view
        Window window = replyDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        // The keyboard starts hidden when the reply dialog opens; once shown, it resizes the
        // window instead of covering it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private void loadMessages() {


        // Both lists are emptied and the adapter is notified at once, so stale rows disappear
        // while the request is pending.
        messages.clear();
        filteredMessages.clear();
        adapter.notifyDataSetChanged();

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/messages", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                GeneralResponse response = gson.fromJson(s, GeneralResponse.class);

                if(!response.isHasError()){

                    // Results are applied only while the fragment is attached. A late reply only
                    // stops the refresh spinner.
                    if(getActivity() != null){

                        // The response's data is parsed again, this time into a MessageHolder, and
                        // its inbox list becomes the new content of messages.
                        MessageHolder holder = gson.fromJson(response.getData(), MessageHolder.class);

                        messages.addAll(holder.getInBox());
                        // Rebuilds filteredMessages from the new messages using the current query;
                        // a null or empty query shows them all.
                        queryListener.onQueryTextChange(searchQuery);

                        adapter.notifyDataSetChanged();

                        // An id from newInstance opens that message's detail once. The key is
                        // removed before the search, so later reloads do not open it again.
                        if (getArguments().containsKey("id")){

                            String messageId = getArguments().getString("id");

                            getArguments().remove("id");

                            for(int i = 0; i < messages.size(); i++){

                              if(messages.get(i).getMessageId().equals(messageId))
                                showDetail(messages.get(i),i);
                            }


                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);

                        if(messages.size() > 0)
                            emptyBox.setVisibility(View.GONE);
                        else
                            emptyBox.setVisibility(View.VISIBLE);

                    }

                }else {

                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());
                }

                // Both branches of the reply stop the pull-to-refresh spinner.
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));

                swipeRefresh.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The inbox request carries only userId.
                final JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", userId);

                final String requestBody = jsonBody.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Fills the shared detail dialog with the message and shows it. position is passed on to
     * markAsRead and to the delete listener, and both use it as an index into filteredMessages.
     */
    private void showDetail(final Message message, final int position) {

        TextView personName = detailDialog.findViewById(R.id.person_name);
        TextView subject = detailDialog.findViewById(R.id.subject);
        TextView date = detailDialog.findViewById(R.id.date);
        TextView desc = detailDialog.findViewById(R.id.desc);

        desc.setMovementMethod(new ScrollingMovementMethod());

        // An unread message is marked read on the server as soon as it is opened. Its row changes
        // only when that reply succeeds.
        if (!message.isRead())
            markAsRead(message.getMessageId(), position);

        Button button = (AppCompatButton) detailDialog.findViewById(R.id.replyButton);
        button.setVisibility(View.VISIBLE);
        // Replying closes the detail dialog first, so only the reply dialog is on screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                detailDialog.dismiss();
                showReply(message);
            }
        }); // cevap als

        ImageButton ibDeleteMessage = detailDialog.findViewById(R.id.ibDeleteMessage);
        // A new listener is created on each call, carrying this message and position and replacing
        // the one set for the previous message.
        ibDeleteMessage.setOnClickListener(new MessageDeleteClickListener(this, message, position));

        personName.setText(message.getFromUserName());
        subject.setText(message.getMessageSubj());


        // Formats the add date as day-month-year separated by dashes, with the Turkish locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        if(message.getAddDate() != null)
            date.setText(sdf.format(message.getAddDate()));

        desc.setText(message.getMessageDesc());

        detailDialog.show();
        detailDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }


    /**
     * Fills the shared reply dialog with the quoted message, clearing earlier text first, and
     * wires the send button to this message.
     */
    private void showReply(final Message message) {

        TextView personName = replyDialog.findViewById(R.id.personName);
        TextView quoteDesc = replyDialog.findViewById(R.id.tvQuoteDesc);
        TextView quoteSubj = replyDialog.findViewById(R.id.tvQuoteSubj);
        final AppCompatEditText replyEdit = replyDialog.findViewById(R.id.replyMessage);

        // The quote view is reused, so it is scrolled back to the top before the new text is set.
        quoteDesc.scrollTo(0, 0);
        quoteDesc.setMovementMethod(new ScrollingMovementMethod());

        personName.setText("");
        quoteSubj.setText("");
        replyEdit.setText("");


        quoteSubj.setText(message.getMessageSubj());
        quoteDesc.setText(message.getMessageDesc());
        personName.setText(message.getFromUserName());

        Button button = (AppCompatButton) replyDialog.findViewById(R.id.submit);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank or whitespace-only reply is refused with an error on the field;
                // otherwise the typed text is sent untrimmed.
                if (!TextUtils.isEmpty(replyEdit.getText().toString().trim())) {

                    // The sent body is the typed text, then a newline, a dashed separator line,
                    // and the original sender, subject and description, each on its own line. It
                    // goes to the original sender under the quoted subject.
                    sendReply(replyEdit.getText().toString() + "\n" + "-----------------------------------------------" + "\n" + message.getFromUserName() + "\n" + message.getMessageSubj() + "\n" + message.getMessageDesc(), quoteSubj.getText().toString(), message.getFromUserId());

                } else {

                    replyEdit.setError(getString(R.string.messageAlert));

                }
            }
        });
        replyDialog.show();
        replyDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Posts a new message with the given body and subject to fromUserId. The reply dialog closes
     * only on success, so after an error the typed text is still there for another try.
     */
    private void sendReply(final String message, final String subject, final String fromUserId) {


                StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/sendmessage", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        GeneralResponse response = gson.fromJson(s, GeneralResponse.class);

                        if(!response.isHasError()){
                            response.getData();

                            replyDialog.dismiss();
                            AppUtils.showSuccessSnackbar(getActivity(),getString(R.string.messagesSend));


                        }else {
                            AppUtils.showErrorSnackbar(getActivity(), response.getMessage());

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (getActivity() != null)
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    }
                }){

                    @Override
                    public byte[] getBody() throws AuthFailureError{

                        final JsonObject jsonBody = new JsonObject();

                        jsonBody.addProperty("userId", userId);
                        jsonBody.addProperty("fromUserId", fromUserId);
                        jsonBody.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                        jsonBody.addProperty("messageDesc", message);
                        jsonBody.addProperty("messageSubj", subject);

                        final String requestBody = jsonBody.toString();

                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {

                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }

                    }
                };

                request.setTag("MEP_WF");
                RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Marks one message read on the server. With a row position, the reply sets the flag on that
     * filteredMessages entry and on every entry with the same id in both lists. With -1, the reply
     * changes nothing locally, because the batch path has already updated the lists.
     */
    private void markAsRead(final String messageId, final int position) {


        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/updateread", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                GeneralResponse response = gson.fromJson(s, GeneralResponse.class);

                if(!response.isHasError()){


                   if(position != -1){

                       filteredMessages.get(position).setRead(true);
                       markReadLocally(messageId);
                       adapter.notifyDataSetChanged();
                       recyclerView.setAdapter(adapter);

                   }

                }else {
                    AppUtils.showErrorSnackbar(getActivity(), response.getMessage());

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (getActivity() != null)
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }){

            @Override
            public byte[] getBody() throws AuthFailureError{

                final JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("messageId", messageId);


                final String requestBody = jsonBody.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);


    }

    /**
     * Sets the read flag on every entry with this id in both lists, refreshing each matching row
     * and then the whole list. It needs no server reply, so the batch read path calls it straight
     * away.
     */
    private void markReadLocally(String messageId) {

        for (int i = 0; i < messages.size(); i++) {

            if(messages.get(i).getMessageId().equals(messageId))
                messages.get(i).setRead(true);
        }

        for (int i = 0; i < filteredMessages.size(); i++) {

            if(filteredMessages.get(i).getMessageId().equals(messageId)) {
                filteredMessages.get(i).setRead(true);
                adapter.notifyItemChanged(i);
            }
        }

        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);


    }

    /**
     * Toggles the row at position and brings the select-all box, the selected bar and the action
     * mode title in line with the new count. actionMode must be non-null here, which
     * startSelection makes sure of.
     */
    private void updateSelection(int position){


        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        // Example: with 4 rows shown, selecting the fourth makes the count 4, equal to
        // getItemCount(), so the box is checked; deselecting any row unchecks it.
        if(count == adapter.getItemCount())
            selectAllCheckBox.setChecked(true);
        else
            selectAllCheckBox.setChecked(false);

        // Deselecting the last row ends the mode. finish() triggers onDestroyActionMode, which
        // also clears the selection and sets actionMode to null.
        if(count == 0){
            actionMode.finish();
            selectAllCheckBox.setChecked(false);
            selectedLayout.setVisibility(View.GONE);
        }else{
            selectedLayout.setVisibility(View.VISIBLE);
            actionMode.setTitle(String.valueOf(count));
            // invalidate() calls onPrepareActionMode, which leaves the menu as it is.
            actionMode.invalidate();
        }

    }

}
