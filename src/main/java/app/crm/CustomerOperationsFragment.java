/*
 * Builds a customer's operations tab. newInstance packs the user, as Gson JSON, together with the
 * customer's id, code, name and station flag into arguments, and onCreate unpacks them into
 * fields. Each of the three rows calls openList with its own authority code and navigation key.
 * openList checks the user's authority, then hands a bundle of the customer's data to the host
 * activity's navigateTo, so the host must implement MainActivityCallback.
 */
package app.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import adapter.MainActivityCallback;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.User;

/**
 * The "İşlemler" tab of a company card: links to the company's opportunities, offers and orders.
 * Each row opens its list, filtered to this company, when the user holds the matching authority
 * (the same codes as ProductOperationsFragment). The lists read the company under "fnmId",
 * "customerCode" and "customerName", and the orders list also reads "isStation".
 */
public class CustomerOperationsFragment extends Fragment {

    private User user;
    private String customerId;
    private String customerCode;
    private String customerName;
    private boolean isStation;

    /**
     * The user is stored as JSON text under "user" and rebuilt with Gson in onCreate, so the
     * argument keys written here and read there must stay the same.
     */
    public static CustomerOperationsFragment newInstance(User user, String customerId, String customerCode, String customerName, boolean isStation) {
        CustomerOperationsFragment fragment = new CustomerOperationsFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("customerId", customerId);
        args.putString("customerCode", customerCode);
        args.putString("customerName", customerName);
        args.putBoolean("isStation", isStation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment, where the menu is then
        // emptied.
        setHasOptionsMenu(true);
        // Without arguments every field keeps its default: null, or false for isStation.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            customerId = getArguments().getString("customerId");
            customerCode = getArguments().getString("customerCode");
            customerName = getArguments().getString("customerName");
            isStation = getArguments().getBoolean("isStation");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or by other fragments, so this tab shows no options.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the product operations layout, which must contain the three row ids looked up
        // below.
        View view = inflater.inflate(R.layout.fragment_product_operations, container, false);
        LinearLayout opportunity = view.findViewById(R.id.lyt_opportunitys);
        LinearLayout offer = view.findViewById(R.id.lyt_offers);
        LinearLayout order = view.findViewById(R.id.lyt_orders);
        // Each row pairs an authority code with a navigation key. For example, tapping offers
        // checks MWPL-B104010 and, if the user holds it, navigates to "offer".
        opportunity.setOnClickListener(v -> openList("MWPL-B103010", "opportunity"));
        offer.setOnClickListener(v -> openList("MWPL-B104010", "offer"));
        order.setOnClickListener(v -> openList("MWPL-B105010", "order"));
        return view;
    }

    private void openList(String authCode, String listKey) {
        // A user without the authority gets an error toast and nothing opens.
        if (!user.hasAuth(authCode)) {
            AppUtils.showErrorToast(getActivity(), getString(R.string.notAuthMessage));
            return;
        }
        Bundle bundle = new Bundle();
        // The customer's id travels under "fnmId", and isStation is sent to every list, not only
        // to orders.
        bundle.putString("fnmId", customerId);
        bundle.putString("customerCode", customerCode);
        bundle.putString("customerName", customerName);
        bundle.putBoolean("isStation", isStation);
        ((MainActivityCallback) getActivity()).navigateTo(listKey, bundle);
    }
}
