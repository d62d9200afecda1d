package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import valvotec.model.Customer;

/**
 * Info window of a customer marker on the near-customers map: the customer's name and code, and
 * its address when it has one. The marker's tag holds the Customer. A given content view is
 * filled instead of a new one when the caller passes one.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;
    private final View contentView;

    public MarkerInfoWindowAdapter(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the map's default window frame around getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (!(marker.getTag() instanceof Customer)) {
            return null;
        }
        Customer customer = (Customer) marker.getTag();
        LinearLayout layout;
        if (contentView instanceof LinearLayout) {
            layout = (LinearLayout) contentView;
            layout.removeAllViews();
        } else {
            layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
        }
        addLine(layout, customer.getName(), true);
        addLine(layout, customer.getCode(), false);
        addLine(layout, customer.getAddress(), false);
        return layout;
    }

    private void addLine(LinearLayout layout, String text, boolean title) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        if (title) {
            textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
        }
        layout.addView(textView);
    }
}
