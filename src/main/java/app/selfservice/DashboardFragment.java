/*
 * Builds the signed-in user's dashboard from the "user" JSON in the fragment arguments. It fills
 * the name, email and company fields and wires each tile to ask the host, through
 * MainActivityCallback, to navigate by a string key. Count badges are filled from Volley POST
 * requests whose JSON bodies carry the user's identifiers. onAttach must run first, because it
 * sets the listener that tile clicks and the profile image path call. The profile picture is read
 * from a private file named after the user id, or downloaded and cached there when the file is
 * missing.
 */
package app.selfservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import adapter.MainActivityCallback;
import badge.BadgeUtils;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Meetings;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import network.DocumentRequest;
import network.DocumentResponse;
import app.util2.AppUtils;

public class DashboardFragment extends Fragment {

    /**
     * Parsed in onCreateView and read by every click handler and request body, so no request or
     * click can run before the view is created.
     */
    private User user;
    /**
     * Badge views start in whatever state the layout gives them; response handlers switch each one
     * between VISIBLE and GONE and cap large values at "99+".
     */
    private TextView messageCountView, taskCountView, nameView, emailView, companyView, hubCountView, agendaCountView, meetCountView, approveCountView;
    /**
     * Assigned only after the user is parsed, which uses its own Gson instance; response listeners
     * and the profile click use this one.
     */
    private Gson gson;
    /**
     * Stays null unless the host is a MainActivity; tile handlers and image loading call it
     * without a null check.
     */
    private MainActivityCallback listener;
    private CardView contactBtn, selfBtn, messagesBtn, taskListBtn, meetingsBtn, approveBtn, socialPageBtn, agendaBtn, corporateBtn;
    private ImageView profileImage;
    private Toolbar toolbar;
    /**
     * Formatted once per view creation and sent as the meetings start date.
     */
    private String todayDate;
    /**
     * Shared by every tile except the profile image, so one accepted tap blocks all tiles for 1000
     * ms. For example, a tap at elapsed 5000 ms followed by one at 5600 ms is ignored (600 <
     * 1000), while a tap at 6000 ms is accepted (1000 is not < 1000).
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true);

        // Runs only when a launcher badge count is reported; the badge is cleared and the stored
        // "count_key" entry removed together.
        if (BadgeUtils.hasCount(getActivity())) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
            // clear the launcher badge and its stored count
            try {
                // A failure here is swallowed so the stored count is still removed below.
                BadgeUtils.clearCount(getActivity());
            } catch (Exception e) {
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("count_key");
            editor.apply();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        Bundle bundle = this.getArguments();
        // The arguments must carry a "user" JSON string; the whole fragment depends on this
        // object.
        user = new Gson().fromJson(bundle.getString("user"), User.class);
        user.updateCompanyName();
        gson = new Gson();

        toolbar = rootView.findViewById(R.id.toolbar);
        // Chooses the initial navigation icon: any "count" other than null or "0" gives the
        // notification variant. loadApprovalCounts later replaces it based on the server total.
        if (bundle.getString("count") != null && !bundle.getString("count").equals("0")) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_noti);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_menu);
        }
        toolbar.setTitle(getString(R.string.titleDashboard));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);


        profileImage = rootView.findViewById(R.id.prof_image);
        messageCountView = rootView.findViewById(R.id.messageCount);
        taskCountView = rootView.findViewById(R.id.taskCount);
        meetCountView = rootView.findViewById(R.id.meetCount);
        hubCountView = rootView.findViewById(R.id.hubCount);
        agendaCountView = rootView.findViewById(R.id.agendaCount);
        approveCountView = rootView.findViewById(R.id.approveCount);

        contactBtn = rootView.findViewById(R.id.contactBtn);
        selfBtn = rootView.findViewById(R.id.selfBtn);
        messagesBtn = rootView.findViewById(R.id.messagesBtn);
        taskListBtn = rootView.findViewById(R.id.taskList);
        meetingsBtn = rootView.findViewById(R.id.meetings);
        approveBtn = rootView.findViewById(R.id.approveBtn);
        socialPageBtn = rootView.findViewById(R.id.socialPage);
        agendaBtn = rootView.findViewById(R.id.agendaBtn);
        corporateBtn = rootView.findViewById(R.id.corporateBtn);

        nameView = rootView.findViewById(R.id.dash_name);
        emailView = rootView.findViewById(R.id.dash_email);
        companyView = rootView.findViewById(R.id.dash_company);

        // Day and month are zero-padded with dots between day, month and four-digit year, in the
        // device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        todayDate = sdf.format(Calendar.getInstance().getTime());

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removals are queued on the editor and applied once after the loop, so the map returned
        // by getAll is not changed while it is iterated.
        Map<String, ?> allEntries = sharedPreferences.getAll();

        for (String key : allEntries.keySet()) {
            // Matches "noti_" anywhere in the key, not only as a prefix.
            if (key.contains("noti_")) {
                editor.remove(key);
            }
        }
        editor.apply();

        nameView.setText(user.getPersonName());
        emailView.setText(user.getEmail());
        companyView.setText(user.getCompanyName());

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not debounced. The user is passed on as JSON under "user", and the transaction
                // is added to the back stack so Back returns to the dashboard.
                ProfileFragment newFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("user", gson.toJson(user));
                newFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, newFragment, "ProfileDetail")
                        .addToBackStack("ProfileDetail")
                        .commit();
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: ignores taps within 1000 ms of the last accepted tile tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("contact", null);
            }
        });

        selfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authorization check comes before the debounce, so a refused tap shows an
                // error without updating lastClickTime.
                if (user.hasAuth("MWPL-B20")) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    listener.navigateTo("selfservice", null);
                } else {
                    if (getActivity() != null) {
                        // Shown only while attached to an activity.
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.notAuthMessage));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.notAuthMessage), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        messagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("messages", null);
            }
        });

        taskListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("tasklist", null);
            }
        });

        meetingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("meetings", null);
            }
        });

        approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("approval", null);
            }
        });

        socialPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                // Both storage permissions must be granted; if either is missing, both are
                // requested with code 0 and navigation resumes in onRequestPermissionsResult.
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    // The debounce time is recorded only when navigation happens directly.
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.navigateTo("socialPage", null);
                }
            }
        });

        agendaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("agenda", null);
            }
        });

        corporateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                listener.navigateTo("corporate", null);
            }
        });

        // The cached file name is the user id plus ".png"; for example, id "u42" reads "u42.png"
        // from private app storage.
        if (!user.isImageExist()) {
            profileImage.setImageResource(R.mipmap.ic_user_3);
        } else {
            try (FileInputStream fis = getActivity().openFileInput(user.getUserId().concat(".png"))) {
                Bitmap bm = BitmapFactory.decodeStream(fis);
                Glide.with(getActivity())
                        .load(bm)
                        .into(profileImage);
                // Hands the decoded bitmap to the host, relying on onAttach having set the
                // listener before the view is created.
                listener.setProfileImage(bm);
            } catch (FileNotFoundException e) {
                // A missing file falls back to the download, which writes the file so later views
                // can read it from disk.
                loadProfileImage();
            } catch (IOException e) {
                // Other read errors are only logged, leaving the image view as the layout set it.
                e.printStackTrace();
            }
        }

        // Runs once per view creation. loadCounts runs in onResume, which comes after
        // onCreateView, so the view exists when it runs.
        loadApprovalCounts();
        loadMeetings(todayDate);
        return rootView;
    }

    /**
     * Expects the response data to hold at least four comma-separated integers, in the order
     * notices, mail, announcements and activity invites. For example, data
     * "\"3\",12,\"0\",\"150\"" gives the message badge "3", the task badge "12", a hidden hub
     * badge and the agenda badge "99+". Fewer fields or non-numeric text throw inside the
     * listener.
     */
    private void loadCounts(){
        StringRequest request =new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/counts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // An empty data string is treated like an error and shows the server message.
                if (!generalResponse.isHasError() && !generalResponse.getData().equals("")) {
                    String data = generalResponse.getData();

                    // Double quotes are removed before parsing the first, third and fourth fields;
                    // the second is parsed exactly as received.
                    int noticeCount = Integer.parseInt(data.split(",")[0].replaceAll("\"", ""));
                    int mailCount = Integer.parseInt(data.split(",")[1]);
                    int annouCount = Integer.parseInt(data.split(",")[2].replaceAll("\"", ""));
                    int activityInvite = Integer.parseInt(data.split(",")[3].replaceAll("\"", ""));

                    // The mail count drives the task badge, and the notice count drives the
                    // message badge.
                    if (mailCount != 0) {
                        taskCountView.setVisibility(View.VISIBLE);
                        // Values of 100 or more show "99+", so 99 shows "99" and 100 shows "99+".
                        if (mailCount >= 100) {
                            taskCountView.setText("99+");
                        } else {
                            taskCountView.setText(String.valueOf(mailCount));
                        }
                    } else {
                        taskCountView.setVisibility(View.GONE);
                    }

                    if (noticeCount != 0) {
                        messageCountView.setVisibility(View.VISIBLE);
                        if (noticeCount >= 100) {
                            messageCountView.setText("99+");
                        } else {
                            messageCountView.setText(String.valueOf(noticeCount));
                        }
                    } else {
                        messageCountView.setVisibility(View.GONE);
                    }

                    if (annouCount != 0) {
                        hubCountView.setVisibility(View.VISIBLE);
                        if (annouCount >= 100) {
                            hubCountView.setText("99+");
                        } else {
                            hubCountView.setText(String.valueOf(annouCount));
                        }
                    } else {
                        hubCountView.setVisibility(View.GONE);
                    }

                    if (activityInvite != 0) {
                        agendaCountView.setVisibility(View.VISIBLE);
                        if (activityInvite >= 100) {
                            agendaCountView.setText("99+");
                        } else {
                            agendaCountView.setText(String.valueOf(activityInvite));
                        }
                    } else {
                        agendaCountView.setVisibility(View.GONE);
                    }
                } else {
                    // The error branch hides the message, task and hub badges.
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    hubCountView.setVisibility(View.GONE);
                    taskCountView.setVisibility(View.GONE);
                    messageCountView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Does nothing once the fragment is detached. With no network response, for
                // example a timeout or no connection, it shows a service error and returns before
                // hiding badges. Status 400 and 500 each show a message, other codes show none,
                // and the badges are then hidden.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        switch (error.networkResponse.statusCode) {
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
                    messageCountView.setVisibility(View.GONE);
                    taskCountView.setVisibility(View.GONE);
                    hubCountView.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject send = new JsonObject();

                send.addProperty("userId", user.getUserId());
                send.addProperty("companyCode", user.getCompanyCode());

                final String requestBody = send.toString();

                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

        };
        // Every request in this fragment uses the same tag, so they can be cancelled together
        // through the queue by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge counts each time the fragment returns to the foreground.
        loadCounts();
    }

    /**
     * Expects the data to be a JSON array of meetings and shows its size with no "99+" cap; for
     * example, three entries show "3". An empty list leaves the badge as it was.
     */
    private void loadMeetings(String date) {
        StringRequest request =new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/meetingsinroom", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    Type type = new TypeToken<List<Meetings>>() {}.getType();
                    List<Meetings> meetList = gson.fromJson(generalResponse.getData(), type);

                    if (meetList.size() != 0) {
                        meetCountView.setVisibility(View.VISIBLE);
                        meetCountView.setText(String.valueOf(meetList.size()));
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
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
                JsonObject send = new JsonObject();

                send.addProperty("userId", user.getUserId());
                // The date parameter is captured by the anonymous request and read when Volley
                // builds the body.
                send.addProperty("startDate", date);

                final String requestBody = send.toString();

                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items added by the activity or other fragments while the dashboard is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the request made by the social page tile. Only the first result, the write
        // permission, is checked before navigating.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 0) {
                    listener.navigateTo("socialPage", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves the listener null.
        if (context instanceof MainActivity) {
            listener = (MainActivityCallback) context;
        }
    }

    /**
     * Downloads the profile document by the user's card code. It decodes the bytes, writes a PNG
     * to the private file named by the user id, shows it and passes it to the host. An empty byte
     * array does nothing. Write failures are only logged, and the bitmap is still displayed.
     */
    private void loadProfileImage() {
        DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // Skips the work once detached, since the file write, Glide and the listener all
                // need the activity.
                if (getActivity() != null) {
                    byte[] profDoc = response.getData();
                    if (profDoc.length > 0) {
                        Bitmap bm = BitmapFactory.decodeByteArray(profDoc, 0, profDoc.length);

                        try (FileOutputStream outputStream = getActivity().openFileOutput(user.getUserId().concat(".png"), Context.MODE_PRIVATE)) {
                            // PNG compression is lossless, so the quality value 90 has no effect.
                            bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Glide.with(getActivity())
                                .load(bm)
                                .into(profileImage);
                        listener.setProfileImage(bm);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), "Resim Yüklenirken Hata Oluştu");
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject docInfo = new JsonObject();

                docInfo.addProperty("personCode", user.getCardCode());

                String requestBody = docInfo.toString();
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Expects the data to be a JSON array of General entries whose ids hold integers and sums
     * them. For example, ids "2" and "5" give 7: the drawer counter shows "7", the toolbar gets
     * the notification icon and the approve badge shows "7". A total of 0 sets the plain icon and
     * hides the drawer counter.
     */
    private void loadApprovalCounts() {
        StringRequest request =new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/approvalcounts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                TextView approvalCount = null;

                if (getActivity() != null) {
                    // The host layout must contain nav_view; the drawer counter is looked up only
                    // while attached.
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    approvalCount = navigationView.findViewById(R.id.tvApprovalCount);
                }

                if (!generalResponse.isHasError()) {
                    int totalCount = 0;
                    Type type = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> approvalCounts = gson.fromJson(generalResponse.getData(), type);
                    for (General n : approvalCounts) {
                        totalCount += Integer.parseInt(n.getId());
                    }
                    if (approvalCount != null) {
                        approvalCount.setText(String.valueOf(totalCount));
                    }

                    if (totalCount != 0) {
                        // Replaces the icon chosen from the "count" argument in onCreateView.
                        toolbar.setNavigationIcon(R.drawable.ic_menu_noti);
                        approveCountView.setVisibility(View.VISIBLE);
                        // Same "99+" cap as the other badges.
                        if (totalCount >= 100) {
                            approveCountView.setText("99+");
                        } else {
                            approveCountView.setText(String.valueOf(totalCount));
                        }
                        if (approvalCount != null) {
                            approvalCount.setVisibility(View.VISIBLE);
                        }
                    } else {
                        toolbar.setNavigationIcon(R.drawable.ic_menu);
                        if (approvalCount != null) {
                            approvalCount.setVisibility(View.GONE);
                        }
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as in loadCounts, except that no badges are hidden here.
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (error.networkResponse.statusCode) {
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
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject send = new JsonObject();
                send.addProperty("userId", user.getUserId());

                final String requestBody = send.toString();

                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // Code 0 shows the "code" extra from the result when the result is RESULT_OK, and
            // "Cancel" otherwise.
            Toast.makeText(getActivity(), resultCode == Activity.RESULT_OK ? "Result : " + data.getStringExtra("code") : "Cancel", Toast.LENGTH_SHORT).show();
        }
    }

}
