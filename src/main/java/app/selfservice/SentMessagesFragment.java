/*
 * Shows the user's sent messages in a searchable, pull-to-refresh list, with a reusable detail
 * dialog and a multi-select action mode for bulk deletion. loadMessages posts the user id to the
 * server, fills messages, and rebuilds filteredMessages through queryListener. The adapter is
 * built on filteredMessages, so every click position refers to that list. A single message is
 * deleted from the detail dialog through DeleteClickListener and deleteMessage. Selected messages
 * are deleted one request at a time by deleteSelectedMessages, which then reloads the list. The
 * fragment must be created through newInstance so that userId is present when request bodies are
 * built.
 */
package app.selfservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;
import androidx.appcompat.view.ActionMode;
import com.android.volley.toolbox.StringRequest;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Message;
import valvotec.model.MessageHolder;
import valvotec.model.RequestSingleton;

import adapter.ItemClickListener;

import app.adapters.MessageAdapter;
import app.util2.AppUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class SentMessagesFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout progressLayout;
    private String userId;
    /**
     * messages holds the whole sent box returned by the server; filteredMessages is the subset
     * matching searchQuery and is the list the adapter shows, so any removal has to touch both.
     */
    private List<Message> messages, filteredMessages;
    private Gson gson;
    private Dialog detailDialog;
    private MessageAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Last text seen by queryListener, or null before any search. It is used to restore the search
     * view when the menu is rebuilt and to reapply the filter after each reload.
     */
    private String searchQuery;
    private CheckBox selectAllBox;
    private LinearLayout selectedLayout;
    /**
     * Non-null only while selection mode is active; toggleItemSelection sets it and
     * onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private SelectionCallback selectionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists belong to the fragment instance rather than its view, so onCreateView can
        // reuse their contents when only the view is rebuilt.
        messages = new ArrayList<>();
        filteredMessages = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); //Klavye için
        // The detail dialog is built once here and refilled by showMessageDetail for each message;
        // it needs the activity, which is available by this point.
        createDetailDialog();
        gson = new Gson();
        // Without this call onCreateOptionsMenu would not be invoked, and the search item would
        // never appear.
        setHasOptionsMenu(true);
        selectionCallback = new SelectionCallback();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so only this fragment's items remain after
        // inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        MenuItem searchBarItem = menu.findItem(R.id.searchBar);
        SearchView searchView = (SearchView) searchBarItem.getActionView();
        searchView.setQueryHint("Giden Kutusunda Ara...");
        searchView.setOnQueryTextListener(queryListener);
        // If a search was active, the search view is expanded and refilled without submitting, so
        // the filter text survives menu re-creation.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_sendboxlist, container, false);
        progressLayout = view.findViewById(R.id.progress);
        emptyLayout = view.findViewById(R.id.llEmptyBox);
        TextView emptyText = view.findViewById(R.id.title);
        emptyText.setText("Giden Kutunuzda Mesaj Yok");
        selectAllBox = view.findViewById(R.id.allItemSelect);
        selectedLayout  = view.findViewById(R.id.selectedLayout);
        swipeRefresh = view.findViewById(R.id.srlSendBox);
        recyclerView = view.findViewById(R.id.rvSendbox);
        // Comes from the arguments bundle filled by newInstance; both request bodies send this
        // value.
        userId = getArguments().getString("userId");
        // Loads from the server only when nothing is cached. loadMessages runs before the adapter
        // is assigned below; this works because its response is delivered later, after this method
        // has returned.
        if (messages.isEmpty()) {
            loadMessages();
        } else {
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
        adapter = new MessageAdapter(filteredMessages, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // While at least one item is selected, a tap toggles selection instead of opening
                // the detail dialog; a long press always toggles.
                if (adapter.getSelectedCount() > 0) {
                    toggleItemSelection(position);
                }
                else {
                    Message message = (Message) item;
                    showMessageDetail(message, position);
                }
            }

            @Override
            public void onItemLongClick(View view, Object item, int position) {
                toggleItemSelection(position);
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                if (chk.isChecked()) {
                    // Selects every item and shows the selected count as the action mode title.
                    adapter.selectAll();
                    int selectedCount = adapter.getSelectedCount();
                    actionMode.setTitle(String.valueOf(selectedCount)); // Seçilen mesajların sayısını güncelle
                    actionMode.invalidate();
                }
                else {
                    // Unchecking clears the selection and ends the action mode, and
                    // onDestroyActionMode then resets the checkbox and hides the selection bar.
                    if (actionMode != null) {
                        adapter.resetSelection();
                        actionMode.finish();
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pulling down reloads from the server, which also empties both lists until the response
        // arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        return view;
    }

    /**
     * Posts one delete request for messageId. On success it removes the message at position from
     * filteredMessages and the same object from messages. A position of -1 skips the local removal
     * and the success snackbar, but the adapter is still refreshed and the detail dialog closed.
     */
    final void deleteMessage(final String messageId, final int position) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/deletemessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (position != -1) {
                        // The position comes from the filtered list, so the same message is removed from the full list.
                        Message removed = filteredMessages.remove(position);
                        messages.remove(removed);
                        AppUtils.showSuccessSnackbar(getActivity(),"Mesaj Silinmiştir...");
                    }
                    adapter.notifyDataSetChanged();
                    detailDialog.dismiss();
                    // The empty view depends on the full list, so deleting the last message that
                    // matches a search, while others remain, does not show it.
                    if (messages.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error callbacks may arrive after the fragment has left its activity, and
                // getString and the snackbar both need an attached fragment.
                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }
                // Only status 400 and 500 produce a message; other codes fall through without any
                // feedback.
                switch (response.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                obj.addProperty("messageId", messageId);
                String requestBody = obj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Tagging lets every request with this tag be cancelled together from the shared queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    /**
     * The action mode starts on the first selection and is reused for later toggles. The host
     * activity must be a BaseActivity for the cast to succeed.
     */
    private void toggleItemSelection(int position) {
        if (actionMode == null) {
            BaseActivity activity = (BaseActivity)getActivity();
            actionMode = activity.startSupportActionMode(selectionCallback);
        }
        updateSelectionState(position);
    }

    /**
     * The close button only dismisses the dialog; the view contents stay in place until
     * showMessageDetail overwrites them.
     */
    private void createDetailDialog() {
        detailDialog = new Dialog(getActivity());
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_message_detail);
        detailDialog.setCancelable(true);
        AppCompatButton closeDetail = detailDialog.findViewById(R.id.closeDetail);
        closeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
            }
        });
    }

    /**
     * Both lists are cleared before the request is sent, so the list is empty while it loads and
     * stays empty if the request fails.
     */
    private void loadMessages() {
        messages.clear();
        filteredMessages.clear();
        swipeRefresh.setRefreshing(true);
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/messages", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    MessageHolder messageHolder = gson.fromJson(generalResponse.getData(), MessageHolder.class);
                    // Only the sent-box part of the returned holder is used.
                    messages.addAll(messageHolder.getSendBox());
                    // filteredMessages is rebuilt with the current search query applied.
                    queryListener.onQueryTextChange(searchQuery);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // As in deleteMessage, the empty view follows the full list, not the filtered
                    // one.
                    if (messages.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    progressLayout.setVisibility(View.GONE);
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (response.statusCode) {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }
                }
                // Runs even when the fragment is detached, so the spinner and refresh indicator
                // always stop after a failure.
                progressLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                String requestBody = obj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The filtered list is cleared and the adapter notified before it is rebuilt from
            // messages.
            filteredMessages.clear();
            adapter.notifyDataSetChanged();

            // A null or empty query copies every message. This is the path taken after a reload
            // when no search has been typed, because searchQuery is still null.
            if (newText == null || newText.isEmpty()) {
                filteredMessages.addAll(messages);
            } else {
                // For example, with the Turkish locale, subject "ilan" and query "ilan" both
                // become "İLAN" and match. Under a locale that upper-cases to "ILAN", that subject
                // would not match a query typed as "İLAN".
                for (Message message : messages) {
                    // The query, subject and sender name are all upper-cased with Turkish rules.
                    if (message.getMessageSubj().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))) ||
                            message.getFromUserName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))) {
                        filteredMessages.add(message);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // Saved after filtering, so reloads and menu re-creation reuse the same text.
            searchQuery = newText;
            // Returning false leaves the search view's own default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting does nothing extra, because filtering already happens on every text
            // change.
            return false;
        }
    };


    /**
     * The arguments bundle carries userId, which onCreateView reads back under the same key.
     */
    public static SentMessagesFragment newInstance(String userId) {
        SentMessagesFragment fragment = new SentMessagesFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refills the shared detail dialog for one message. position is its index in filteredMessages
     * and is passed on for the later removal.
     */
    private void showMessageDetail(Message selectedMessage, int position) {

        final TextView tvPerson = detailDialog.findViewById(R.id.person_name);
        final TextView tvSubj = detailDialog.findViewById(R.id.subject);
        final TextView tvDate = detailDialog.findViewById(R.id.date);
        final TextView tvDesc = detailDialog.findViewById(R.id.desc);
        tvDesc.setMovementMethod(new ScrollingMovementMethod());
        final ImageButton deleteBtn = detailDialog.findViewById(R.id.ibDeleteMessage);
        // A new listener is set on every call, so delete always refers to the message currently
        // shown.
        deleteBtn.setOnClickListener(new DeleteClickListener(this, selectedMessage, position));
        final AppCompatButton btnReply = detailDialog.findViewById(R.id.replyButton);
        // Reply is hidden for sent messages.
        btnReply.setVisibility(View.GONE);
        tvPerson.setText(selectedMessage.getFromUserName());
        tvSubj.setText(selectedMessage.getMessageSubj());
        // The date is formatted as day-month-year with dashes, for example two-digit day,
        // two-digit month, four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        String customDate;
        // The date field is written only when the message has a date.
        if (selectedMessage.getAddDate() != null) {
            customDate = sdf.format(selectedMessage.getAddDate());
            tvDate.setText(customDate);
        }
        tvDesc.setText(selectedMessage.getMessageDesc());
        detailDialog.show();
        // The background drawable is applied to the dialog window after it is shown.
        Window window = detailDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Toggles one item, then syncs the select-all box and the action mode. For example, with 3
     * items and all 3 selected the box is checked; deselecting one leaves 2, unchecks the box and
     * sets the title to "2".
     */
    private void updateSelectionState(int position) {
        adapter.toggleSelection(position);
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount == adapter.getItemCount()) {
            selectAllBox.setChecked(true);
        }
        else {
            selectAllBox.setChecked(false);
        }
        // When the last selection is removed, the action mode ends, and the box and selection bar
        // are reset.
        if (selectedCount == 0) {
            actionMode.finish();
            selectAllBox.setChecked(false);
            selectedLayout.setVisibility(View.GONE);
        }
        else {
            selectedLayout.setVisibility(View.VISIBLE);
            actionMode.setTitle(String.valueOf(selectedCount)); // Seçilen mesajların sayısını güncelle
            actionMode.invalidate();
        }
    }

    /**
     * Deletes messageIds one request at a time; messageId must equal the first element of
     * messageIds. For example, with [a, b, c], a is sent first; on success the call repeats with
     * [b, c] and b, then with [c] and c. Since only one id remains at that point, the reload is
     * scheduled. A failure at any step closes the loading dialog and stops; ids already deleted
     * stay deleted, and the list is not reloaded.
     */
    private void deleteSelectedMessages(final List<String> messageIds, final String messageId, final Dialog loadingDialog) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/deletemessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    // The remaining ids are deleted one after another; the reload below runs only
                    // after the last one succeeds and refreshes the lists.
                    if (messageIds.size() > 1) {
                        deleteSelectedMessages(messageIds.subList(1, messageIds.size()), messageIds.get(1), loadingDialog);
                        return;
                    }
                    // After a fixed 1500 ms delay, the list is reloaded from the server and the
                    // loading dialog closed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectionCallback.reloadMessages();
                            loadingDialog.dismiss();
                            AppUtils.showSuccessSnackbar(getActivity(),"Seçilen Mesajlar Silinmiştir...");
                        }
                    },1500);
                }
                else {
                    loadingDialog.dismiss();
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the attachment check, so the non-cancelable loading dialog
                // closes on every error.
                loadingDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    return;
                }
                switch (response.statusCode) {
                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;
                    case 500:
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                obj.addProperty("messageId", messageId);
                String requestBody = obj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Drives the selection action bar: it inflates the delete menu, confirms and starts the bulk
     * delete, and restores the UI when the mode ends.
     */
    private class SelectionCallback implements ActionMode.Callback {
        /**
         * Gives the delayed runnable in deleteSelectedMessages a way to reload the list through
         * this callback.
         */
        private void reloadMessages() {
            loadMessages();
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
           // Only the delete action is handled; any other item id is ignored.
           int itemId = menuItem.getItemId();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
           if (itemId == R.id.action_delete) {
                    builder.setTitle("Tüm Mesajları Silme Onayı");
                    builder.setMessage("Seçilen tüm mesajları silmek istediğinize emin misiniz?");
                    builder.setCancelable(false)
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Ids are copied at confirmation time, because ending the mode
                                    // below clears the adapter's selection.
                                    List<String> deleteList = new ArrayList<>();
                                    for (Message seletedMessage : adapter.getSelectedMessages()) {
                                        deleteList.add(seletedMessage.getMessageId());
                                    }
                                    final Dialog loadingDialog = new Dialog(getActivity());
                                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    loadingDialog.setContentView(R.layout.dialog_loading);
                                    Window window = loadingDialog.getWindow();
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    // Not cancelable, so the loading dialog closes only when
                                    // deleteSelectedMessages finishes or fails.
                                    loadingDialog.setCancelable(false);
                                    RelativeLayout progress = loadingDialog.findViewById(R.id.lyt_progress);
                                     TextView text = loadingDialog.findViewById(R.id.message);
                                     text.setText("Mesajlar Siliniyor. Lütfen Bekleyiniz.");
                                    progress.setAlpha(1);
                                    loadingDialog.show();
                                    // The first selected id is passed alongside the list and
                                    // matches its first element, as deleteSelectedMessages
                                    // requires.
                                    deleteSelectedMessages(deleteList, adapter.getSelectedMessages().get(0).getMessageId(), loadingDialog);
                                    // Ends selection mode right after the request is queued;
                                    // deletion continues through the copied ids and the loading
                                    // dialog.
                                    mode.finish();
                                }
                            })
                            .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return false;
            }
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The status bar color changes while the mode is active and is restored in
            // onDestroyActionMode.
            AppUtils.setStatusBarColor(getActivity(), R.color.blue_grey_700);
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete, menu);
            // The read action in the shared delete menu is hidden on this screen.
            menu.findItem(R.id.action_read).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no update when invalidate is called.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from the back button, select-all being
            // unchecked, the last item being deselected, or a bulk delete. It clears the selection
            // and nulls actionMode, so the next selection starts a fresh mode.
            adapter.clearSelection();
            actionMode = null;
            selectAllBox.setChecked(false);
            selectedLayout.setVisibility(View.GONE);
            AppUtils.setStatusBarColor(getActivity(), R.color.colorPrimaryDark);
        }
    }

}
