package app.adapters;

import adapter.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Document;

/**
 * Binds Document rows to item_repairdem_document and reports taps to the listener.
 */
public class DecisionDocumentAdapter extends RecyclerView.Adapter<DecisionDocumentAdapter.DocumentViewHolder> {

    /**
     * Öğeleri içeren liste.
     */
    private List<Document> documents;
    private ItemClickListener listener;
    private SimpleDateFormat sdf;


    /**
     * Adaptörü başlatmak için varsayılan yapılandırıcı.
     *
     * @param documents    liste öğeleri
     * @param listener tıklamaları algılamak için dinleyici
     */
    public DecisionDocumentAdapter(List<Document> documents, ItemClickListener listener) {
        this.documents = documents;
        this.listener = listener;
        // Day-month-year with dashes and a fixed Turkish locale. Rows below show no date, so this
        // formatter is not used in binding.
        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Belirli bir konumdaki öğeyi almak için yardımcı yöntem.
     *
     * @param position konum
     * @return öğe
     */
    public Document getDocument(int position) {
        return documents.get(position);
    }

    /**
     * ViewHolder için özel ViewHolder sınıfı.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public TextView documentName;
        public TextView documentSubject;
        View parentLayout;

        /**
         * Görünümler/işlevler atayan varsayılan yapılandırıcı.
         *
         * @param view bileşenlerin bulunacağı görünüm
         */
        public DocumentViewHolder(View view) {
            super(view);
            documentName = view.findViewById(R.id.documentName);
            documentSubject = view.findViewById(R.id.documentSubject);
            parentLayout = view.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * RecyclerView yapısı için Layout oluşturmaya yardımcı olan yaşam döngüsü yöntemi. RecyclerView için yine bir layout kullandığımız için
     * bunu kendimiz oluşturmalıyız.
     *
     * @param parent  RecyclerView için Layout
     * @param viewType bir öğenin görünüm türünü belirlemek için kullanılan bir sabit.
     * @return Viewholder
     */
    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_repairdem_document, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * RecyclerView'ın kendisi için ViewHolder'ı bağlamak için çağrılan özel bir aşırı yüklü yöntem. ViewHolder'ın model güncellemesi gerekiyor
     * ve yeniden kullanılabilir olduğu için yeniden kullanılır.
     *
     * @param holder   gürünümleri içeren görünümleri tutan nesne
     * @param position her bir öğenin konumu
     */
    @Override
    public void onBindViewHolder(final DocumentViewHolder holder, final int position) {
        final Document document = getDocument(position);
        // The getter name is used as the model spells it.
        holder.documentName.setText(document.getDocumnetName());
        // Both visibility branches are needed because a recycled holder keeps the previous row's
        // state.
        if (document.getDocSubject() == null){
            holder.documentSubject.setVisibility(View.GONE);
        }else {
            holder.documentSubject.setVisibility(View.VISIBLE);
        }
        // A null subject is hidden above, so its text is not shown.
        holder.documentSubject.setText(document.getDocSubject());
        // The tag holds the bind-time position passed to the listener.
        holder.parentLayout.setTag(position);

        //Tıklama
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored when no listener was given.
                if (listener == null) return;
                listener.onItemClick(view, document, (Integer) view.getTag());
            }
        });

    }

    /**
     * Listedeki öğe sayısını döndürür.
     *
     * @return öğe sayısı
     */
    @Override
    public int getItemCount() {
        return documents.size();
    }

}
