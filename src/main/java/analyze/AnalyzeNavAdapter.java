/*
 * Binds each node of the analysis tree to a row of item_analyze_nav. The node's AnalyzeHierarchy
 * entry supplies the text and icon, its id picks one tint for both, and the arrow shows only on
 * nodes that are not leaves. The tree library uses getLayoutResId to inflate rows and
 * createViewHolder to wrap each inflated view in a NavViewHolder that caches three child views. It
 * then calls bindItem whenever a row shows a node. Colors follow the tree built by
 * AnalyzeHierarchyData: each top section has its own color, and every child and grandchild takes
 * the color of its root section.
 */
package analyze;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tellh.com.recyclertreeview_lib.TreeViewBinder;
import tellh.com.recyclertreeview_lib.TreeNode;

import valvotec.mepsanwflow.R;
import valvotec.model.AnalyzeHierarchy;

/**
 * Typed on NavViewHolder, so bindItem and createViewHolder work with the cached views directly.
 */
public class AnalyzeNavAdapter extends TreeViewBinder<AnalyzeNavAdapter.NavViewHolder> {


    /**
     * This layout must contain itemName, ivIcon and ivArrow, the ids NavViewHolder looks up.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.item_analyze_nav;
    }

    /**
     * The annotation only silences lint. Every value passed to setTextColor below is already a
     * color int resolved by ContextCompat.getColor, not a resource id.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void bindItem(NavViewHolder holder, int position, TreeNode node) {
        // The cast requires every node to carry an AnalyzeHierarchy, and buildHierarchy creates
        // only such nodes.
        AnalyzeHierarchy item = (AnalyzeHierarchy) node.getContent();

        holder.nameView.setText(item.getAnalyzeName());
        // getAnalyzeIcon must hold a drawable resource id, as the R.drawable values in
        // AnalyzeHierarchyData do.
        holder.iconView.setImageResource(item.getAnalyzeIcon());

        // Seven switches on the same id follow, one per list in AnalyzeHierarchyData. Their case
        // sets do not overlap, so at most one of them assigns a color. Holders are recycled and
        // nothing here resets the text color or filter. An id added to the data without a case
        // below would therefore keep whatever tint the holder last showed.
        switch (item.getAnalyzeId()) {
            case "gercek_zamanlı_analiz": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.orange_900));
                // MULTIPLY multiplies each icon pixel's channels by the tint's. Light parts of the
                // icon take the color and black parts stay black. Each case gives the text and the
                // icon the same color.
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.orange_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "hedef_panosu": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_500));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_500), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "operasyonel_pano": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // blue_700 is also applied to all six project children in a later switch, so they
            // match this row.
            case "proje_analizi": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // red_900 is shared with all four board panels and with every volume, asset and
            // liability item below.
            case "yonetim_analiz": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "birim_analizleri": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Unit analyses. All ten cases apply colorPrimaryDark, matching their "birim_analizleri"
        // parent, with one case per id in unitAnalyses.
        switch (item.getAnalyzeId()) {
            case "arge": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // This is the unit-list id. The similar project id "bilgi_teknoloji" is handled in the
            // next switch with blue_700.
            case "bilgi_teknolojileri": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "finans": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "insan_kaynaklari": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "muhasebe": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "pazarlama": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "satin_alma": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "satis": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "ssh": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "uretim": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Project analyses, all blue_700 like "proje_analizi", covering the six ids of
        // projectAnalyses.
        switch (item.getAnalyzeId()) {
            case "bilgi_teknoloji": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "izmir_yazilim_arge": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "mekanik_elektronik_arge": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // Matching is by getAnalyzeId only; the text on the row comes from getAnalyzeName and
            // need not resemble this id.
            case "nexmep_arge": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "traco": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "yazilim_arge": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_700), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Board panels, all red_900. "karlik_analiz_riskler" gets its color here even though
        // buildHierarchy gives it no children.
        switch (item.getAnalyzeId()) {
            case "hacimler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "karlik_analiz_riskler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // This case and the data both spell the id with a dotless ı; a dotted i would not be
            // equal and the row would get no color from this call.
            case "varlıklar_paneli": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // The ü here must match the ü in the boardAnalyses id exactly.
            case "yükümlülükler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Volume items under "hacimler", all red_900, with one case per id in volumeItems.
        switch (item.getAnalyzeId()) {
            case "acikfaturalar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // This id mixes dotless and dotted i exactly as its entry in volumeItems does.
            case "acık_iade_siparisler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_iadeler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_sevk_emirleri": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_siparisler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_teklifler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_teslimatlar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "acik_uretimler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "tamamlanmıs_satıslar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "tamamlanmıs_uretimler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Asset items under "varlıklar_paneli". The cases are in a different order from
        // assetItems, which has no effect since each case matches by value.
        switch (item.getAnalyzeId()) {
            case "alacak_cekler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "alacak_senetler": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // "banklar" is the entry's id, while the text shown on the row comes from its name
            // field; only the id has to match here.
            case "banklar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "cari_alacaklar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "kasalar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "stoklar": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Liability items under "yükümlülükler", red_900 like the other board-level rows.
        switch (item.getAnalyzeId()) {
            case "toplam_mali_borc": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "toplam_tahukkular": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case "toplam_ticari_borc": {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900));
                holder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_900), PorterDuff.Mode.MULTIPLY);
                break;
            }
        }

        // Both branches are needed because a holder can be reused between leaf and parent rows.
        // Sections that never receive children, such as realtime, target and operational, show no
        // arrow.
        if (node.isLeaf()) {
            holder.getArrowView().setVisibility(View.GONE);
        } else {
            holder.getArrowView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the three child views once per inflated row, so bindItem does not search the view
     * tree on every bind.
     */
    public class NavViewHolder extends TreeViewBinder.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        /**
         * Reachable both as a public field and through getArrowView; bindItem uses the getter.
         */
        public ImageView arrowView;

        public ImageView getArrowView() {
            return arrowView;
        }

        /**
         * All three ids must exist in item_analyze_nav. findViewById would otherwise return null,
         * and the first set call on that view in bindItem would throw.
         */
        public NavViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.itemName);
            iconView = view.findViewById(R.id.ivIcon);
            arrowView = view.findViewById(R.id.ivArrow);

        }
    }



    /**
     * Receives a view inflated from getLayoutResId and wraps it so bindItem gets the cached views.
     */
    @Override
    public NavViewHolder createViewHolder(View view) {
        return new NavViewHolder(view);
    }
}
