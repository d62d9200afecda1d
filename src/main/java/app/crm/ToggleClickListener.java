package app.crm;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the panels, search input and list of an OnlinePaymentFragment together. On click it passes
 * them, with the clicked view, to its static reloadOrders.
 */
public final class ToggleClickListener implements View.OnClickListener {

    public final OnlinePaymentFragment controller;

    public final EditText searchInput;

    public final RelativeLayout leftPanel;

    public final RecyclerView orderList;

    public final RelativeLayout rightPanel;

    // Bu yapıcı metot, 'OnlinePaymentFragment', 'EditText', 'RelativeLayout', 'RelativeLayout' ve 'RecyclerView' nesnelerini alır ve
    // bunları sırasıyla karşılık gelen alanlara atar.
    public ToggleClickListener(OnlinePaymentFragment controller, EditText searchInput, RelativeLayout leftPanel, RelativeLayout rightPanel, RecyclerView orderList) {
        this.controller = controller;
        this.searchInput = searchInput;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.orderList = orderList;  
    }

    // Bu metot, 'View.OnClickListener' arayüzünden gelir ve tıklama olayını işlemek için kullanılır.
    @Override
    public final void onClick(View view) {
        // Bu satır, 'OnlinePaymentFragment' sınıfındaki 'reloadOrders' metodunu çağırır ve ilgili parametreleri geçirir.
        OnlinePaymentFragment.reloadOrders(controller, searchInput, leftPanel, rightPanel, orderList, view);
    }
}
