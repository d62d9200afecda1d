/*
 * Shows a menu of six analysis rows, hides each row whose permission code the user lacks, and on a
 * tap swaps in a web dashboard screen for that section. The user arrives as a JSON string in the
 * "user" argument. onCreate parses it into a User and also keeps the raw string: onCreateView uses
 * the User for the visibility checks, and openWebDashboard forwards the string unchanged. onCreate
 * must therefore run with that argument before onCreateView binds the rows.
 */
package analyze;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import base.BaseActivity;

import valvotec.mepsanwflow.R;
import valvotec.model.User;

public class AnalyzeFragment extends Fragment {

    private RelativeLayout unitButton;

    private RelativeLayout realtimeButton;

    private RelativeLayout targetButton;

    private RelativeLayout operationalButton;

    private RelativeLayout projectButton;

    private RelativeLayout boardButton;

    /**
     * Set in onCreate and read in onCreateView, where hasAuth is called on it once per row, so it
     * must be non-null by then.
     */
    private User user;

    /**
     * Kept as the original JSON text so the dashboard screen gets it without serializing the User
     * again.
     */
    private String userJson;

    // MWPL-B5010 Birim Analizleri
    // MWPL-B5020 Gerçek Zamanlı Analizler
    // MWPL-B5030 Hedef Panosu
    // MWPL-B5040 Operasyonel Pano
    // MWPL-B5050 Proje Analizleri
    // MWPL-B5060 Yönetim Kurulu - Stratejik Analizler





    // Bu yardımcı metot, Web Dashboard açmak istediğiniz her yerde çağrılabilir
    private void openWebDashboard(String dashboard) {
        // "dashboardName" carries the section's display text, the same strings as the names in
        // AnalyzeHierarchyData.mainSections, e.g. "Proje Analizleri" for the project row.
        Bundle b = new Bundle();
        b.putString("dashboardName", dashboard);
        b.putString("user", userJson);

        Fragment f = new AnalyzeWebFragment();
        f.setArguments(b);

        // replace swaps this fragment out of content_frame, and addToBackStack lets the back
        // button pop the transaction and bring this menu back.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, f, "analizwebscreen")
                .addToBackStack("analizwebscreen")
                .commit();
    }

    // Click Metotları
    private void onUnitClick(View view)        { openWebDashboard("Birim Analizleri"); }
    /**
     * Like onUnitClick above, each handler ignores the clicked view and maps its row to one fixed
     * dashboard name.
     */
    private void onRealtimeClick(View view)    { openWebDashboard("Gerçek Zamanlı Analizler"); }
    private void onTargetClick(View view)      { openWebDashboard("Hedef Panosu"); }
    private void onOperationalClick(View view) { openWebDashboard("Operasyonel Pano"); }
    private void onProjectClick(View view)     { openWebDashboard("Proje Analizleri"); }
    private void onBoardClick(View view)       { openWebDashboard("Yönetim Kurulu - Stratejik Analizler"); }

    // Görünürlük Metodu
    private void setItemVisibility(User user, String authCode, RelativeLayout button) {
        // Visibility is set in both branches, so the result never depends on what the layout XML
        // declares.
        if (user.hasAuth(authCode)) {
            button.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE takes the row out of layout, so the remaining rows close
            // the gap.
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        // Returning here skips the argument read, which leaves user and userJson null.
        if (getActivity() == null) {
            return;
        }

        if (getArguments() != null) {
            userJson = getArguments().getString("user");
            Gson gson = new Gson();
            // Gson fills User fields by name; a missing "user" key gives a null string, and
            // fromJson then returns null.
            user = gson.fromJson(userJson, User.class);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already put into the shared menu, so this screen shows
        // none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_analyze, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // Toolbar Başlığı
        toolbar.setTitle(getString(R.string.titleAnalyzes));

        // Butonları Bağlama (Binding)
        unitButton = view.findViewById(R.id.analyzeBirimButton);
        realtimeButton = view.findViewById(R.id.analyzeGercekZamanlıButton);
        targetButton = view.findViewById(R.id.analyzeHedefButton);
        operationalButton = view.findViewById(R.id.analyzeOperasyonelButton);
        projectButton = view.findViewById(R.id.analyzeProjeButton);
        boardButton = view.findViewById(R.id.analyzeYonetimButton);

        // Listener Atamaları
        unitButton.setOnClickListener(this::onUnitClick);
        realtimeButton.setOnClickListener(this::onRealtimeClick);
        targetButton.setOnClickListener(this::onTargetClick);
        operationalButton.setOnClickListener(this::onOperationalClick);
        projectButton.setOnClickListener(this::onProjectClick);
        boardButton.setOnClickListener(this::onBoardClick);

        // Codes follow the row order. Example: a user holding only MWPL-B5020 and MWPL-B5050 sees
        // just the realtime and project rows.
        setItemVisibility(user, "MWPL-B5010", unitButton);
        setItemVisibility(user, "MWPL-B5020", realtimeButton);
        setItemVisibility(user, "MWPL-B5030", targetButton);
        setItemVisibility(user, "MWPL-B5040", operationalButton);
        setItemVisibility(user, "MWPL-B5050", projectButton);
        setItemVisibility(user, "MWPL-B5060", boardButton);


        return view;
    }

}
