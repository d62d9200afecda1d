/*
 * Offers three self-service screens. Each button replaces the content frame with the chosen
 * fragment, passes on the "user" argument, and adds the change to the back stack, so pressing back
 * returns here.
 */
package app.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import base.BaseActivity;

import valvotec.mepsanwflow.R;

/**
 * The self-service menu (arguments user, shortcut): cardless door pass, entry/exit movements and
 * fleet tracking. Opened from the launcher shortcut (shortcut=true) it goes straight to the pass.
 */
public class SelfServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_service, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.titleSelfService);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        view.findViewById(R.id.selfServicePass).setOnClickListener(v -> open(new PassNoCardFragment(), "passnocard"));
        view.findViewById(R.id.selfServiceLog).setOnClickListener(v -> open(new SelfServiceLogFragment(), "inoutlog"));
        view.findViewById(R.id.selfServiceFilo).setOnClickListener(v -> open(new SelfServiceFilotrackFragment(), "filotrack"));

        // This runs only on a fresh start. The flag is removed before the pass screen opens, so
        // recreating this view or coming back to it does not jump to the pass again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("shortcut")) {
            getArguments().remove("shortcut");
            // Posted so the transaction runs after onCreateView has returned, not while this
            // fragment's view is still being created.
            view.post(() -> open(new PassNoCardFragment(), "passnocard"));
        }
        return view;
    }

    private void open(Fragment fragment, String tag) {
        Bundle args = new Bundle();
        // Reads this fragment's arguments without a check, and each child receives only the user
        // JSON under "user".
        args.putString("user", getArguments().getString("user"));
        fragment.setArguments(args);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
