/*
 * Shows the signed-in user's tasks in a searchable, pull-to-refresh RecyclerView and lets the user
 * create new tasks through a dialog. Every server exchange is a JSON POST queued on the shared
 * Volley queue. onCreate reads the user and company from the arguments, starts loading task types,
 * and builds the list adapter and the reusable new-task dialog. onCreateView wires up the two
 * tabs, the four status badges and the buttons, then fires the first count and list requests. The
 * list request key is widgetStatus (set by the tabs) followed by statusFilter (set by the badges);
 * profiles and task types feed the dialog's dropdowns, and a successful create reloads both the
 * list and the counts.
 */
package app.selfservice;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.TaskAssignAdapter;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.TaskAssign;

public class TaskListFragment extends Fragment
{

    /**
     * Holds the full result of the last task-list response. filteredTasks is rebuilt from it by
     * queryListener whenever the search text changes or new data arrives.
     */
    private List<TaskAssign> tasks;
    /**
     * Holds the tasks matching searchQuery and is the list handed to the adapter in onCreate. Code
     * here only clears and refills it in place and never reassigns the field, so the adapter keeps
     * showing the same list object.
     */
    private List<TaskAssign> filteredTasks;
    private TaskAssignAdapter taskAdapter;
    /**
     * Holds the last search text so onCreateOptionsMenu can restore it and loadTasks can reapply
     * it to fresh results. It is null until the user first types.
     */
    private String searchQuery;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView taskRecycler;
    private LinearLayout tabLayout;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private RelativeLayout progressLayout;
    /**
     * Holds the pending task-list request so the next loadTasks call can cancel it before sending
     * another.
     */
    private StringRequest taskListRequest;
    /**
     * The value "-1" means no person was picked from the dropdown. populateNewTaskDialog resets
     * these ids, and the accept button refuses to submit while either one is still "-1".
     */
    private String ownerId = "-1";
    private String assigneeId = "-1";
    /**
     * Static, so every instance of this fragment shares it. loadTaskTypes clears and refills it,
     * and the accept handler reads types from it by spinner position.
     */
    private static final List<General> taskTypes = new ArrayList<>();
    private Dialog newTaskDialog;
    private Gson gson;
    private View viewNotStarted, viewResume, viewLate, viewEndToday;
    private TextView notStartText, resumeText, lateText, endTodayText;
    /**
     * First part of the list request key: "A" is set by the taskMy tab and "B" by the taskOthers
     * tab. loadTaskCounts also receives it alone.
     */
    private String widgetStatus = "A";
    /**
     * The last tab passed to highlightTab. It lives on the fragment, not the view, so onCreateView
     * can highlight the matching button again after the view is rebuilt.
     */
    private View selectedTab;
    /**
     * Second part of the list key: "" means no filter, and "0" to "3" are set by the status
     * badges. It outlives the view, and updateStatusViews rebuilds the badge markers from it.
     */
    private String statusFilter = "";
    /**
     * Formats the dialog's date field and parses it back on submit, so both directions must keep
     * the same pattern.
     */
    private SimpleDateFormat dateFormat;
    private List<Profile> profiles;
    private String companyCode, userId, userName;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dates travel to and from the server in this pattern, both when task lists are parsed and
        // when createTask serializes a new task.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        setHasOptionsMenu(true);
        // The arguments must be set: getArguments() returns null otherwise, and these calls would
        // throw.
        userId = getArguments().getString("userId");
        companyCode = getArguments().getString("companyCode");
        userName = getArguments().getString("userName");
        String externalTaskId = getArguments().getString("id", null);
        // A task id in the arguments opens that task's detail screen at once. Unlike a row tap,
        // this replace is not added to the back stack.
        if (externalTaskId != null)
        {
            Bundle taskBundle = new Bundle();
            taskBundle.putString("userId", userId);
            taskBundle.putString("companyCode", companyCode);
            taskBundle.putString("taskId", externalTaskId);
            taskBundle.putString("userName", userName);

            Fragment taskInsideFragment = new TaskDetailFragment();
            taskInsideFragment.setArguments(taskBundle);
            // Registers this list as the target of the detail fragment.
            taskInsideFragment.setTargetFragment(this, 0);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, taskInsideFragment, "taskdetail").commit();
        }
        // The response listener fills the dialog's spinner, and the dialog is built by
        // initNewTaskDialog at the end of this method. Responses arrive later on the main thread,
        // so the dialog exists by then.
        loadTaskTypes();
        // This must be set before initNewTaskDialog runs, because that method formats the current
        // date with it.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        profiles = new ArrayList<>();
        tasks = new ArrayList<>();
        filteredTasks = new ArrayList<>();
        // A row tap opens the task detail with the same user data. The transaction is added to the
        // back stack, so Back returns to this list.
        taskAdapter = new TaskAssignAdapter(filteredTasks, new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, Object selectedItem, int position)
            {
                TaskAssign selectedTask = (TaskAssign) selectedItem;
                Bundle taskBundle = new Bundle();
                taskBundle.putString("userId", userId);
                taskBundle.putString("companyCode", companyCode);
                taskBundle.putString("taskId", String.valueOf(selectedTask.getId()));
                taskBundle.putString("userName", userName);

                Fragment taskDetailFragment = new TaskDetailFragment();
                taskDetailFragment.setArguments(taskBundle);
                taskDetailFragment.setTargetFragment(TaskListFragment.this, 0);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, taskDetailFragment, "taskdetail")
                        .addToBackStack("taskdetail").commit();
            }

            @Override
            public void onItemLongClick(View v, Object selectedItem, int position)
            {
            }
        });
        // The dialog is built once here and reset on each use by populateNewTaskDialog.
        initNewTaskDialog();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes any items already in the menu before this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);

        MenuItem searchMenu = menu.findItem(R.id.searchBar);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint(getString(R.string.taskListSearch));
        searchView.setOnQueryTextListener(queryListener);
        // When the menu is rebuilt while a search is active, the box is expanded and refilled
        // without submitting, so the box and the filtered list stay in step.
        if (searchQuery != null && !searchQuery.isEmpty())
        {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tasklist, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.taskListTitle));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = rootView.findViewById(R.id.progress);
        Button taskOthers = rootView.findViewById(R.id.tabOtherTask);
        Button taskMy = rootView.findViewById(R.id.tabMyTask);
        tabLayout = rootView.findViewById(R.id.lytTabs);
        taskRecycler = rootView.findViewById(R.id.recycleTaskList);
        FloatingActionButton newTaskBtn = rootView.findViewById(R.id.fab_add);
        emptyLayout = rootView.findViewById(R.id.llEmptyBox);

        contentLayout = rootView.findViewById(R.id.content);

        taskRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskRecycler.setHasFixedSize(true);
        // The progress overlay stays until the first list response or error replaces it with the
        // content.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        viewNotStarted = rootView.findViewById(R.id.viewNotStart);
        FloatingActionButton notStart = rootView.findViewById(R.id.notStartButton);
        LinearLayout notStartLayout = rootView.findViewById(R.id.notStartLayout);
        notStartText = rootView.findViewById(R.id.notStartText);

        viewResume = rootView.findViewById(R.id.viewResume);
        FloatingActionButton resume = rootView.findViewById(R.id.resumeButton);
        LinearLayout resumeLayout = rootView.findViewById(R.id.resumeLayout);
        resumeText = rootView.findViewById(R.id.resumeText);

        viewLate = rootView.findViewById(R.id.viewLate);
        FloatingActionButton late = rootView.findViewById(R.id.lateButton);
        LinearLayout lateLayout = rootView.findViewById(R.id.lateLayout);
        lateText = rootView.findViewById(R.id.lateText);

        viewEndToday = rootView.findViewById(R.id.viewEndToday);
        FloatingActionButton endToday = rootView.findViewById(R.id.endTodayButton);
        LinearLayout endTodayLayout = rootView.findViewById(R.id.endTodayLayout);
        endTodayText = rootView.findViewById(R.id.endTodayText);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        // Pulling down reloads both the counts and the list for the current tab and filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefresh.setRefreshing(true);
                loadTaskCounts(widgetStatus);
                loadTasks(widgetStatus + statusFilter);
            }
        });


        // profiles lives on the fragment, so a rebuilt view for the same fragment does not fetch
        // the people list again.
        if (profiles.isEmpty())
        {
            loadProfiles();
        }

        // Tapping an already selected status filter clears it
        notStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A visible marker under a badge is what records that its filter is active, so the
                // visibility check decides between clearing and selecting.
                if (viewNotStarted.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    // For example, on the taskMy tab this sends key "A1", and a second tap clears
                    // it back to "A".
                    statusFilter = "1";
                    applyStatusFilter(viewNotStarted);
                }
            }
        });

        resume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewResume.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "2";
                    applyStatusFilter(viewResume);
                }
            }
        });

        late.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewLate.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "3";
                    applyStatusFilter(viewLate);
                }
            }
        });

        endToday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewEndToday.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "0";
                    applyStatusFilter(viewEndToday);
                }
            }
        });

        // Each badge's surrounding layout repeats its button's toggle, so tapping either area
        // switches the same filter.
        notStartLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewNotStarted.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "1";
                    applyStatusFilter(viewNotStarted);
                }
            }
        });

        resumeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewResume.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "2";
                    applyStatusFilter(viewResume);
                }
            }
        });

        lateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewLate.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "3";
                    applyStatusFilter(viewLate);
                }
            }
        });

        endTodayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (viewEndToday.getVisibility() == View.VISIBLE)
                {
                    swipeRefresh.setRefreshing(true);
                    statusFilter = "";
                    applyStatusFilter(null);
                } else
                {
                    statusFilter = "0";
                    applyStatusFilter(viewEndToday);
                }
            }
        });

        taskOthers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switching tabs keeps the current statusFilter. With filter "3" active, this tab
                // asks for key "B3" and reloads the counts for "B".
                widgetStatus = "B";
                swipeRefresh.setRefreshing(true);
                highlightTab(view);
                loadTaskCounts(widgetStatus);
                loadTasks(widgetStatus + statusFilter);
            }
        });

        taskMy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                widgetStatus = "A";
                swipeRefresh.setRefreshing(true);
                highlightTab(view);
                loadTaskCounts(widgetStatus);
                loadTasks(widgetStatus + statusFilter);
            }
        });

        newTaskBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resets the reused dialog's fields and ids before showing it.
                populateNewTaskDialog();
            }
        });

        // This is the initial load: markers are restored from statusFilter, counts are requested,
        // the tab is highlighted again, and the list is requested with the combined key.
        swipeRefresh.setRefreshing(true);
        updateStatusViews();
        loadTaskCounts(widgetStatus);
        // selectedTab is null on first creation. Later it can be a button from the previous view,
        // which still works because highlightTab matches tabs by their text.
        if (selectedTab != null)
        {
            highlightTab(selectedTab);
        }
        loadTasks(widgetStatus + statusFilter);

        return rootView;
    }

    /**
     * Also called directly by loadTasks with searchQuery, so an active search is reapplied to
     * freshly loaded tasks.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextChange(String newText)
        {
            filteredTasks.clear();
            taskAdapter.notifyDataSetChanged();
            // Null or empty text copies every loaded task into the shown list.
            if (newText != null && !newText.isEmpty())
            {
                for (TaskAssign task : tasks)
                {
                    // Each check is a case-insensitive substring match on subject, assignee name
                    // or owner name, upper-cased with the Turkish locale. In that locale "i"
                    // upper-cases to "İ", so the query "ali" becomes "ALİ" and matches a name
                    // stored as "Ali". Every task needs a non-null subject, assignee and owner
                    // here.
                    if (task.getSubject().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))
                            || task.getAssigned().getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr")))
                            || task.getOwner().getName().toUpperCase(new Locale("tr")).contains(newText.toUpperCase(new Locale("tr"))))
                    {
                        filteredTasks.add(task);
                    }
                }
            } else
            {
                filteredTasks.addAll(tasks);
            }
            taskAdapter.notifyDataSetChanged();
            searchQuery = newText;
            // Returning false leaves SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            return false;
        }

    };

    /**
     * Posts one new task. On success it reloads the list and counts and closes the dialog; on
     * failure it enables the accept button again, which the dialog disabled before calling here.
     */
    private void createTask(final TaskAssign task)
    {
        String url = "https://extranet.company.example/workflow/eprofil/newtask";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            loadTasks(widgetStatus + statusFilter);
                            loadTaskCounts(widgetStatus);
                            newTaskDialog.dismiss();
                            AppUtils.showSuccessSnackbar(getActivity(), "İş ekleme işlemi başarılı.");
                        } else
                        {
                            // The dialog stays open with its content, so the user can correct it
                            // and submit again.
                            newTaskDialog.findViewById(R.id.btn_accept).setEnabled(true);
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        newTaskDialog.findViewById(R.id.btn_accept).setEnabled(true);
                        // Messages and resource strings need an attached activity, so nothing is
                        // shown after the fragment is detached.
                        if (getActivity() != null)
                        {
                            // A null networkResponse means no HTTP reply arrived, such as on a
                            // timeout or with no connection. Status codes other than 400 and 500
                            // show nothing.
                            if (error.networkResponse == null)
                            {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                            {
                                switch (error.networkResponse.statusCode)
                                {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject data = new JsonObject();
                // The task goes as a JSON string inside the "task" property, not as a nested
                // object. Its dates follow the gson pattern set in onCreate.
                data.addProperty("task", gson.toJson(task));
                data.addProperty("userId", userId);
                data.addProperty("companyCode", companyCode);

                String requestBody = data.toString();
                try
                {
                    // UTF-8 encoding keeps Turkish characters intact in the body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };
        // Every request in this class gets the same tag, so the queue can cancel them as a group.
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Hides all four markers, shows only the given one (none when null), and reloads the list. The
     * count request depends only on widgetStatus, so the counts are not fetched again.
     */
    private void applyStatusFilter(View selectedTab)
    {
        swipeRefresh.setRefreshing(true);
        viewEndToday.setVisibility(View.GONE);
        viewLate.setVisibility(View.GONE);
        viewResume.setVisibility(View.GONE);
        viewNotStarted.setVisibility(View.GONE);
        if (selectedTab != null)
            selectedTab.setVisibility(View.VISIBLE);

        loadTasks(widgetStatus + statusFilter);
    }

    /**
     * The parameter shadows the field, so the key comes from the caller; callers pass widgetStatus
     * plus statusFilter.
     */
    private void loadTasks(final String widgetStatus)
    {
        // Cancelling the previous request keeps a slower, older response from adding its tasks to
        // the list cleared just below.
        if (taskListRequest != null)
            taskListRequest.cancel();
        // Clearing before sending empties the visible list until the response arrives.
        tasks.clear();
        filteredTasks.clear();
        String url = "https://extranet.company.example/workflow/eprofil/tasklist";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            Type type = new TypeToken<List<TaskAssign>>()
                            {
                            }.getType();
                            List<TaskAssign> taskList = gson.fromJson(generalResponse.getData(), type);
                            // New tasks go into tasks first, then the search listener rebuilds
                            // filteredTasks from them so an active search stays applied.
                            tasks.addAll(taskList);
                            queryListener.onQueryTextChange(searchQuery);
                            taskAdapter.notifyDataSetChanged();
                            taskRecycler.setAdapter(taskAdapter);
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);

                            // The empty box depends on the server list, not on the search result,
                            // so a search with no matches still shows the content area.
                            if (taskList.isEmpty())
                            {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else
                            {
                                emptyLayout.setVisibility(View.GONE);
                            }

                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // The refresh spinner stops on both success and server-reported error.
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            if (error.networkResponse == null)
                            {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                            {
                                switch (error.networkResponse.statusCode)
                                {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // On failure the progress overlay still gives way to the content, so the
                        // screen does not stay in its loading state.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }

                })
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject data = new JsonObject();
                data.addProperty("companyCode", companyCode);
                data.addProperty("keyword", "");
                data.addProperty("userId", userId);
                data.addProperty("widgetStatus", widgetStatus);
                // This is the paging window. tasks was cleared before queuing, so a fresh load
                // normally asks for items 0 to 50; both values follow the list size at the moment
                // the body is built.
                data.addProperty("first", tasks.size());
                data.addProperty("last", tasks.size() + 50);

                String requestBody = data.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        // Stored so that the next loadTasks call can cancel it.
        taskListRequest = postRequest;
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Fetches the four badge counts for the given tab; statusFilter plays no part in this request.
     */
    private void loadTaskCounts(final String widgetStatus)
    {
        String url = "https://extranet.company.example/workflow/eprofil/tasklistcount";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            // The data is a comma-separated string of four integers, which fill
                            // the end-today, not-started, resume and late texts in that order. For
                            // example, "7,3,0,150" shows 7, 3, 0 and 99+.
                            String taskCountsResponse = generalResponse.getData();
                            // Quotes are stripped from the first field only. A count above 100
                            // shows as "99+", so exactly 100 still shows "100".
                            if (Integer.parseInt(taskCountsResponse.split(",")[0].replaceAll("\"", "")) > 100)
                            {
                                endTodayText.setText("99+");
                            } else
                            {
                                endTodayText.setText(taskCountsResponse.split(",")[0].replaceAll("\"", ""));
                            }
                            if (Integer.parseInt(taskCountsResponse.split(",")[1]) > 100)
                            {
                                notStartText.setText("99+");
                            } else
                            {
                                notStartText.setText(taskCountsResponse.split(",")[1]);
                            }
                            if (Integer.parseInt(taskCountsResponse.split(",")[2]) > 100)
                            {
                                resumeText.setText("99+");
                            } else
                            {
                                resumeText.setText(taskCountsResponse.split(",")[2]);
                            }
                            if (Integer.parseInt(taskCountsResponse.split(",")[3]) > 100)
                            {
                                lateText.setText("99+");
                            } else
                            {
                                lateText.setText(taskCountsResponse.split(",")[3]);
                            }

                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            if (error.networkResponse == null)
                            {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                            {
                                switch (error.networkResponse.statusCode)
                                {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                })
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject data = new JsonObject();
                data.addProperty("companyCode", companyCode);
                data.addProperty("userId", userId);
                data.addProperty("widgetStatus", widgetStatus);

                String requestBody = data.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Returns the spinner position for the type named "Takip", taken from that type's code rather
     * than its index in the list. For example, code "2" selects the third item. It returns 0 when
     * the types have not loaded or no type has that name.
     */
    private int findTrackingTypePosition()
    {
        for (General type : taskTypes)
        {
            if (type.getName().equals("Takip"))
            {
                return Integer.parseInt(type.getCode());
            }
        }
        return 0;
    }

    /**
     * Rebuilds marker visibility from statusFilter after the view is recreated. An empty filter
     * hides all markers, and any value outside "0" to "3" falls back to the not-started marker.
     */
    private void updateStatusViews()
    {
        viewNotStarted.setVisibility(View.GONE);
        viewResume.setVisibility(View.GONE);
        viewLate.setVisibility(View.GONE);
        viewEndToday.setVisibility(View.GONE);
        switch (statusFilter)
        {
            case "0":
                viewEndToday.setVisibility(View.VISIBLE);
                break;
            case "1":
                viewNotStarted.setVisibility(View.VISIBLE);
                break;
            case "2":
                viewResume.setVisibility(View.VISIBLE);
                break;
            case "3":
                viewLate.setVisibility(View.VISIBLE);
                break;
            case "":
                break;
            default:
                viewNotStarted.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the dialog once per fragment; populateNewTaskDialog resets and reuses it for each new
     * task.
     */
    private void initNewTaskDialog()
    {
        newTaskDialog = new Dialog(getActivity());
        newTaskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newTaskDialog.setContentView(R.layout.dialog_new_task);
        // The dialog is not cancelable, so it closes only through the cancel button or a
        // successful create.
        newTaskDialog.setCancelable(false);

        final TextView date = newTaskDialog.findViewById(R.id.date);
        // The date field starts at the current moment, in the "dd-MM-yyyy HH:mm" pattern.
        date.setText(dateFormat.format(new Date()));
        date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // now seeds both pickers, and setMinDate(now) stops the user from choosing a day
                // before today.
                final Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth)
                    {
                        // The calendar starts from the current time, so the date written first
                        // carries the current hour and minute until the time picker overrides
                        // them.
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        ((TextView) newTaskDialog.findViewById(R.id.date)).setText(dateFormat.format(cal.getTime()));

                        // A 24-hour picker opens right after a date is chosen. It is not
                        // cancelable, so a picked date is always followed by a picked time, which
                        // rewrites only the "HH:mm" part of the field.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                TaskListFragment.this.getContext(),
                                new TimePickerDialog.OnTimeSetListener()
                                {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                                    {
                                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        cal.set(Calendar.MINUTE, minute);
                                        ((TextView) newTaskDialog.findViewById(R.id.date)).setText(dateFormat.format(cal.getTime()));
                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        // The dialog wraps its content and is centered. The keyboard resizes it and starts hidden.
        Window window = newTaskDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Clears the shared static list before fetching, so a failed request leaves it empty for every
     * instance.
     */
    private void loadTaskTypes()
    {
        taskTypes.clear();
        String url = "https://extranet.company.example/workflow/eprofil/tasktypes";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            Type type = new TypeToken<List<General>>()
                            {
                            }.getType();
                            List<General> indicators = gson.fromJson(generalResponse.getData(), type);
                            taskTypes.addAll(indicators);
                            // The spinner's adapter is built over the shared list, so spinner
                            // positions equal indexes into taskTypes. The accept handler depends
                            // on this when it reads the chosen type.
                            CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), taskTypes);
                            ((AppCompatSpinner) newTaskDialog.findViewById(R.id.taskType)).setAdapter(adapter);
                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            if (error.networkResponse == null)
                            {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                            {
                                switch (error.networkResponse.statusCode)
                                {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject data = new JsonObject();
                data.addProperty("userId", userId);
                data.addProperty("companyCode", companyCode);
                String requestBody = data.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    private void populateNewTaskDialog()
    {
        // The assignee defaults to the signed-in user, matching the name put in the field below.
        // The owner must be chosen again on each use.
        assigneeId = userId;
        ownerId = "-1";
        Button btnCancel = newTaskDialog.findViewById(R.id.btn_cancel);
        final AppCompatSpinner taskType = newTaskDialog.findViewById(R.id.taskType);
        final TextView date = newTaskDialog.findViewById(R.id.date);
        taskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long
                    id)
            {
                // Removes padding from the selected item's name view.
                TextView tvCurrencyCode = selectedView.findViewById(R.id.currency_name);
                tvCurrencyCode.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // This preselection depends on taskTypes having loaded; before that it selects position 0.
        taskType.setSelection(findTrackingTypePosition());
        final AutoCompleteTextView assigned = newTaskDialog.findViewById(R.id.taskAssigned);
        final EditText subject = newTaskDialog.findViewById(R.id.taskSubject);
        final EditText desc = newTaskDialog.findViewById(R.id.desc);
        final AutoCompleteTextView owner = newTaskDialog.findViewById(R.id.taskOwner);
        final AppCompatCheckBox isPrivate = newTaskDialog.findViewById(R.id.taskOnlyPerson);
        final AppCompatCheckBox isActiveEmail = newTaskDialog.findViewById(R.id.email);
        subject.getText().clear();
        desc.getText().clear();
        isPrivate.setChecked(false);
        isActiveEmail.setChecked(true);
        owner.getText().clear();
        assigned.setText(userName);    // Default olarak oturum açmış kullanıcı atanıyor.

        // One adapter over profiles serves both fields. profiles includes the signed-in user,
        // which loadProfiles appends.
        final ProfileAutoCompleteAdapter adapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, profiles);
        owner.setAdapter(adapter);
        owner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Only a pick from the dropdown sets the id. Typing a name without picking keeps
                // the previous id, while the name sent on submit comes from the field's text.
                Profile selectedPerson = adapter.getItem(position);
                String systemCode = selectedPerson.getUserId();
                ownerId = systemCode;
            }
        });
        assigned.setAdapter(adapter);
        assigned.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Profile selectedPerson = adapter.getItem(position);
                String systemCode = selectedPerson.getUserId();
                assigneeId = systemCode;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                newTaskDialog.dismiss();
            }
        });

        final Button btnAccept = newTaskDialog.findViewById(R.id.btn_accept);
        // Enabled again here because an earlier submit may have left it disabled.
        btnAccept.setEnabled(true);
        btnAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Submission needs a date, a subject and a description that are non-blank after
                // trimming, and both ids chosen from the dropdowns.
                if ((!TextUtils.isEmpty(date.getText().toString())) && (!TextUtils.isEmpty(subject.getText().toString().trim())) && (!TextUtils.isEmpty(desc.getText().toString().trim()))
                        && (!assigneeId.equals("-1")) && (!ownerId.equals("-1")))
                {
                    TaskAssign newTask = new TaskAssign();
                    // Disabled before the request so a second tap cannot post twice; the failure
                    // paths in createTask enable it again.
                    btnAccept.setEnabled(false);
                    newTask.setCompanyCode(companyCode);
                    newTask.setOperationType("3");
                    // The selected spinner position indexes taskTypes directly, which needs the
                    // types to be loaded.
                    newTask.setTaskTypeName(taskTypes.get(taskType.getSelectedItemPosition()).getName());
                    newTask.setTaskTypeId(taskTypes.get(taskType.getSelectedItemPosition()).getId());
                    try
                    {
                        // Parses the field back with the same pattern that wrote it; if parsing
                        // fails, the current moment is used instead.
                        newTask.setDate(dateFormat.parse(date.getText().toString()));
                    } catch (ParseException e)
                    {
                        newTask.setDate(new Date());
                    }
                    newTask.setEndDate(null);
                    newTask.setAssigned(new General(assigned.getText().toString(), "", assigneeId));
                    newTask.setOwner(new General(owner.getText().toString(), "", ownerId));
                    newTask.setSendEmail(isActiveEmail.isChecked());
                    newTask.setPrivate(isPrivate.isChecked());
                    newTask.setSubject(subject.getText().toString());
                    newTask.setDescription(desc.getText().toString());
                    createTask(newTask);
                } else
                {
                    // These markers test the untrimmed text, so a subject of only spaces gets the
                    // toast but no field error.
                    if (TextUtils.isEmpty(subject.getText()))
                    {
                        subject.setError(getString(R.string.requireField));
                    }

                    if (TextUtils.isEmpty(desc.getText()))
                    {
                        desc.setError(getString(R.string.notDescAlert));
                    }
                    AppUtils.showInfoToast(getActivity(), "Gerekli Alanları Doldurunuz!");
                }
            }
        });
        newTaskDialog.show();
        // The background is applied after show, once the window is displayed.
        newTaskDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

    }

    /**
     * Fetches the people list for the owner and assignee dropdowns. It clears profiles first so
     * repeated calls do not duplicate entries.
     */
    private void loadProfiles()
    {
        profiles.clear();
        filteredTasks.clear();
        String url = "https://extranet.company.example/workflow/eprofil/messageper";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError())
                        {
                            Type type = new TypeToken<List<Profile>>()
                            {
                            }.getType();
                            List<Profile> profileList = gson.fromJson(generalResponse.getData(), type);
                            Profile myProfile = new Profile();
                            myProfile.setUserId(userId);
                            myProfile.setUserName(userName);
                            // Appending the signed-in user lets them pick themselves; this entry
                            // has only its id and name set.
                            profileList.add(myProfile);
                            profiles.addAll(profileList);
                        } else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() != null)
                        {
                            if (error.networkResponse == null)
                            {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else
                            {
                                switch (error.networkResponse.statusCode)
                                {
                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                })
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject data = new JsonObject();
                data.addProperty("personelList", "1");
                data.addProperty("userId", userId);
                String requestBody = data.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Remembers the tab and tints every child of tabLayout. The child whose text equals the tapped
     * tab's text gets colorPrimary and the others get colorPrimaryDark. Every child must be a
     * Button, or the cast fails.
     */
    private void highlightTab(View tab)
    {
        selectedTab = tab;
        for (int i = 0; i < tabLayout.getChildCount(); i++)
        {
            Button imgBtn = (Button) tabLayout.getChildAt(i);
            if (imgBtn.getText().toString().equals(((Button) tab).getText().toString()))
            {
                // Lollipop and later take a background tint list; older versions get a color
                // filter on the background drawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    imgBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
                } else
                {
                    imgBtn.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                }
            } else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    imgBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimaryDark));
                } else
                {
                    imgBtn.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }


}
