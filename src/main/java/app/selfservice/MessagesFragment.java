/*
 * Shows a two-tab message screen, with an inbox and a sent box, and a dialog for writing a new
 * message. onCreate builds the dialog once, and onCreateView loads the possible receivers from the
 * service, leaving out the user's own id, and sets up the pager. Picking a receiver in the dialog
 * sets receiverId. The Send button, handled by SendClickListener, checks the fields, shows an undo
 * snackbar and later calls sendMessage, which posts the message. receiverId, sendAllowed, dialog
 * and rootView are package-visible state shared with those listener classes, and the undo path
 * clears sendAllowed to stop the delayed send.
 */
package app.selfservice;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.adapters.ProfileAutoCompleteAdapter;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import base.BaseActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;

public class MessagesFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView and used by SendClickListener as the anchor
     * for its undo snackbar.
     */
    View rootView;
    private String userId;
    /**
     * Receiver candidates filled by loadReceivers, with the own user already removed. They are
     * kept on the fragment, so a recreated view does not fetch them again.
     */
    private List<Profile> profiles;
    private ProfileAutoCompleteAdapter personelAdapter;
    private MessagePagerAdapter pagerAdapter;

    /**
     * User id of the picked receiver, where the empty string means none is picked and
     * SendClickListener refuses to send. It is reset on each dialog opening, after a successful
     * send and after a failed validation.
     */
    String receiverId = "";
    /**
     * New-message dialog, built once in onCreate and reused for every message. Its fields are
     * cleared on each opening.
     */
    Dialog dialog;
    /**
     * Read by SendDelayRunnable when its delay ends. UndoClickListener sets it to false, and
     * showNewMessageDialog or a successful send sets it back to true.
     */
    boolean sendAllowed = true;

    private Gson gson;

    public MessagesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        profiles = new ArrayList<>();
        if (getArguments() != null) {
            // The argument is read with get().toString(), so whatever type was stored is turned
            // into its string form. Without arguments, userId stays null.
            userId = getArguments().get("userId").toString();
        }
        gson = new Gson();

        createNewMessageDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.messagesTitle));
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        ViewPager viewPager = v.findViewById(R.id.view_pager);
        TabLayout tabLayout = v.findViewById(R.id.tab_layout);
        FloatingActionButton fabNewMessage = v.findViewById(R.id.fabNewMessage);

        rootView = v;

        // loadReceivers appends, so this guard makes a view recreated from the back stack reuse
        // the loaded list instead of adding the same receivers again.
        if (profiles.isEmpty()) {
            loadReceivers();
        }

        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewMessageDialog();
            }
        });

        // setupPager runs only when the inflated tab layout has no tabs yet.
        if (tabLayout.getTabCount() == 0) {
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }

        return v;
    }

    /**
     * Pager adapter backed by two index-aligned lists: position i returns fragments.get(i) with
     * the title titles.get(i). The page count equals the number of addFragment calls.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MessagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The order of the calls fixes the tab positions: setupPager adds the inbox at 0 and the
         * sent box at 1.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void setupPager(ViewPager viewPager) {
        // The pages are managed by this fragment's child fragment manager.
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        // The inbox also gets the optional id argument, which is null when absent.
        pagerAdapter.addFragment(MessageListFragment.newInstance(userId, getArguments().getString("id", null)), getString(R.string.messagesInbox));
        pagerAdapter.addFragment(SentMessagesFragment.newInstance(userId), getString(R.string.messagesSendbox));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds the dialog and wires its buttons without showing it. The Send button gets a
     * SendClickListener holding this fragment and the subject and description fields. It reads
     * them when clicked and again when the delayed send fires.
     */
    private void createNewMessageDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_message);
        dialog.setCancelable(true);

        EditText subject = dialog.findViewById(R.id.subject);
        EditText desc = dialog.findViewById(R.id.desc);

        Button cancel = dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button send = dialog.findViewById(R.id.btnsend);
        send.setOnClickListener(new SendClickListener(this, subject, desc));


        // Sizes the window to its content and centres it. The keyboard starts hidden, and the
        // window resizes when the keyboard opens.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Resets the dialog for a new message and shows it. Send permission and receiver are cleared,
     * the three fields are emptied, and a new adapter over profiles is set on the receiver field.
     */
    private void showNewMessageDialog() {

        EditText subject = dialog.findViewById(R.id.subject);
        EditText desc = dialog.findViewById(R.id.desc);
        AutoCompleteTextView receiverField = dialog.findViewById(R.id.receiverPersonel);

        sendAllowed = true;
        receiverId = "";

        subject.getText().clear();
        desc.getText().clear();
        receiverField.getText().clear();
        // The adapter is created on every opening, from the profiles list as it stands at that
        // moment.
        personelAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
        receiverField.setAdapter(personelAdapter);

        receiverField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The clicked position is resolved through the adapter that the field shows, and
                // only the user id of that profile is kept.
                String selection = personelAdapter.getItem(i).getUserId();
                // the user cannot pick themselves as receiver
                if (userId.equals(selection)) {
                    // A pick of the user's own id clears the text and leaves receiverId
                    // unchanged.
                    receiverField.setText("");
                    AppUtils.showInfoToast(getActivity(), "Kendinize Mesaj Gönderemezsiniz...");
                } else {
                    // Only a pick from the list sets receiverId. Typed text alone leaves it empty,
                    // so SendClickListener refuses the send.
                    receiverId = selection;
                }
            }
        });


        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Posts a JSON body with the personelList flag and the user id. On success, the response's
     * data field is parsed again as a list of Profile, and the entries are appended to profiles.
     */
    private void loadReceivers() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/messageper",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            Type listType = new TypeToken<List<Profile>>() {
                            }.getType();

                            List<Profile> personels = gson.fromJson(generalResponse.getData(), listType);
                            // Walks backwards so a removal does not shift entries not yet checked.
                            // For [A, self, B], i=2 keeps B, i=1 removes self and i=0 keeps A.
                            // With userId null, nothing is removed.
                            for (int i = personels.size() - 1; i >= 0; i--) {
                                if (userId != null && userId.equals(personels.get(i).getUserId())) {
                                    personels.remove(i);
                                }
                            }

                            // Appends rather than replaces, which is why onCreateView loads only
                            // while the list is empty.
                            profiles.addAll(personels);

                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time the error arrives, and then nothing is
                // shown.
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();
                obj.addProperty("personelList", "1");
                obj.addProperty("userId", userId);

                String requestBody = obj.toString();
                try {
                    // The body is the JSON text as UTF-8 bytes. On the encoding exception, the
                    // request goes out with a null body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the given subject and description together with the user id, receiverId and the
     * device's local IP address. SendDelayRunnable calls it once the undo delay has passed.
     * receiverId is read inside getBody, so the value sent is the one current when Volley builds
     * the body.
     */
    final void sendMessage(String subject, String desc) {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/sendmessage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // On success the pager is told its data changed, the dialog is closed,
                            // and sendAllowed and receiverId are reset for the next message.
                            pagerAdapter.notifyDataSetChanged();
                            dialog.dismiss();

                            // When the fragment is detached, the result falls back to a toast on
                            // the dialog's application context.
                            if (getActivity() != null) {
                                AppUtils.showSuccessSnackbar(getActivity(), "Mesajınız Gönderilmiştir.");
                            } else {
                                Toast.makeText(dialog.getContext().getApplicationContext(), "Mesajınız Gönderilmiştir.", Toast.LENGTH_SHORT).show();
                            }

                            sendAllowed = true;
                            receiverId = "";

                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                            } else {
                                Toast.makeText(dialog.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject obj = new JsonObject();

                obj.addProperty("userId", userId);
                // receiverId goes out under the key fromUserId, and the own id goes out under
                // userId.
                obj.addProperty("fromUserId", receiverId);
                obj.addProperty("ipAdress", DeviceUtils.getLocalIpAddress());
                obj.addProperty("messageDesc", desc);
                obj.addProperty("messageSubj", subject);

                String requestBody = obj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
