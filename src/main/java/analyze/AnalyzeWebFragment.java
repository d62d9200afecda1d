/*
 * Shows one web dashboard for the user's company. onCreateView reads the dashboard name and a JSON
 * user from the arguments, titles the toolbar with the name, then loads a URL built from a string
 * resource with both values inserted.
 */
package analyze;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import base.BaseActivity;

import valvotec.mepsanwflow.R;
import valvotec.model.User;

/**
 * One web dashboard of the analyses menu (arguments dashboardName, user): the page named by the
 * dashboard, opened for the user's company in a web view.
 */
public class AnalyzeWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analyze_web, container, false);
        String dashboard = getArguments().getString("dashboardName");
        // A missing user argument leaves user null, so getCompanyCode below throws.
        User user = new Gson().fromJson(getArguments().getString("user"), User.class);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(dashboard);
        ((BaseActivity) getActivity()).setToolbar(toolbar);

        WebView webView = view.findViewById(R.id.analyzeWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        // Encoding keeps spaces and reserved characters intact in the URL, e.g. "Sales Report"
        // becomes "Sales%20Report".
        webView.loadUrl(getString(R.string.analyzeDashboardUrl, android.net.Uri.encode(dashboard), android.net.Uri.encode(user.getCompanyCode())));
        return view;
    }
}
