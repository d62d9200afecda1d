package app.crm;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Same fields as ToggleClickListener, but a click goes to OnlinePaymentFragment's static
 * reloadCustomers together with the clicked view.
 */
public final class ApplyClickListener implements View.OnClickListener {

    public final OnlinePaymentFragment controller;
    public final EditText searchInput;
    public final RelativeLayout leftPanel;
    public final RelativeLayout rightPanel;
    public final RecyclerView orderList;

    // Bu yapıcı metot, 'OnlinePaymentFragment' sınıfından bir nesne ve diğer UI bileşenlerini parametre olarak alır.
    public ApplyClickListener(OnlinePaymentFragment controller, EditText searchInput, RelativeLayout leftPanel, RelativeLayout rightPanel, RecyclerView orderList) {
        this.controller = controller;
        this.searchInput = searchInput;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;  
        this.orderList = orderList;
    }

    // Bu metot, 'View.OnClickListener' arayüzünü uygulayan bir metottur ve her tıklama olayında çağrılır.
    @Override
    public final void onClick(View view) {
        // Bu satır, 'OnlinePaymentFragment' sınıfındaki 'reloadCustomers' metodunu çağırır ve parametreleri ilettirir.
        OnlinePaymentFragment.reloadCustomers(controller, searchInput, leftPanel, rightPanel, orderList, view);
    }
}
