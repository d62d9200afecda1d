/*
 * Holds the analysis navigation catalogue as seven fixed, read-only lists and turns it into a tree
 * filtered by the permissions of a given user. Each entry carries an id, a display name, a
 * permission code and an icon. buildHierarchy walks mainSections and uses switches keyed on entry
 * ids to attach three lists as children. Under three of the board panels it adds the remaining
 * three lists as grandchildren. Every level is filtered by the entry's own code and keeps list
 * order, and AnalyzeNavAdapter later reads each TreeNode's entry back to draw the row.
 */
package analyze;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;

import valvotec.mepsanwflow.R;
import valvotec.model.AnalyzeHierarchy;
import valvotec.model.User;

public class AnalyzeHierarchyData {

    /**
     * Double-brace initialization fills an anonymous ArrayList subclass, and unmodifiableList
     * wraps it so callers cannot add, remove or reorder entries. List order becomes the order of
     * rows in the tree.
     */
    public static final List<AnalyzeHierarchy> mainSections = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                // Three of these ids are switch keys in buildHierarchy that pull in child lists:
                // the first, fifth and sixth. The codes MWPL-B5010 to MWPL-B5060 are the same ones
                // AnalyzeFragment checks for its rows.
                add(new AnalyzeHierarchy("birim_analizleri", "Birim Analizleri", "MWPL-B5010", R.drawable.computer_48px));
                add(new AnalyzeHierarchy("gercek_zamanlı_analiz", "Gerçek Zamanlı Analizler", "MWPL-B5020", R.drawable.query_stats_48px));
                add(new AnalyzeHierarchy("hedef_panosu", "Hedef Panosu", "MWPL-B5030", R.drawable.crisis_alert_48px));
                add(new AnalyzeHierarchy("operasyonel_pano", "Operasyonel Pano", "MWPL-B5040", R.drawable.conversion_path_48px));
                add(new AnalyzeHierarchy("proje_analizi", "Proje Analizleri", "MWPL-B5050", R.drawable.book_48px));
                add(new AnalyzeHierarchy("yonetim_analiz", "Yönetim Kurulu - Stratejik Analizler", "MWPL-B5060", R.drawable.factory_48px));
            }}
    );

    /**
     * Children of "birim_analizleri". Each code extends the parent's MWPL-B5010 with two more
     * digits, giving MWPL-B501010 to MWPL-B501019.
     */
    public static final List<AnalyzeHierarchy> unitAnalyses = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("arge", "Ar-Ge", "MWPL-B501010", R.drawable.engineering_48px));
                add(new AnalyzeHierarchy("bilgi_teknolojileri", "Bilgi Teknolojileri", "MWPL-B501011", R.drawable.developer_board_48px));
                add(new AnalyzeHierarchy("finans", "Finans", "MWPL-B501012", R.drawable.oven_gen_48px));
                add(new AnalyzeHierarchy("insan_kaynaklari", "İnsan Kaynakları", "MWPL-B501013", R.drawable.diversity_3_48px));
                add(new AnalyzeHierarchy("muhasebe", "Muhasebe", "MWPL-B501014", R.drawable.point_of_sale_48px));
                add(new AnalyzeHierarchy("pazarlama", "Pazarlama", "MWPL-B501015", R.drawable.sell_48px));
                add(new AnalyzeHierarchy("satin_alma", "Satın Alma", "MWPL-B501016", R.drawable.sell_48px));
                add(new AnalyzeHierarchy("satis", "Satış", "MWPL-B501017", R.drawable.real_estate_agent_48px));
                add(new AnalyzeHierarchy("ssh", "SSH", "MWPL-B501018", R.drawable.phone_in_talk_48px));
                add(new AnalyzeHierarchy("uretim", "Üretim", "MWPL-B501019", R.drawable.precision_manufacturing_48px));
            }}
    );

    /**
     * Children of "proje_analizi", with codes MWPL-B505010 to MWPL-B505015 extending MWPL-B5050.
     */
    public static final List<AnalyzeHierarchy> projectAnalyses = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("bilgi_teknoloji", "Bilgi Teknolojileri", "MWPL-B505010", R.drawable.devices_48px));
                add(new AnalyzeHierarchy("izmir_yazilim_arge", "İzmir Yazılım Arge", "MWPL-B505011", R.drawable.developer_board_48px));
                add(new AnalyzeHierarchy("mekanik_elektronik_arge", "Mekanik-Elektronik Arge", "MWPL-B505012", R.drawable.electrical_services_48px));
                add(new AnalyzeHierarchy("nexmep_arge", "Contoso Arge", "MWPL-B505013", R.drawable.charger_48px));
                add(new AnalyzeHierarchy("traco", "Fabrikam", "MWPL-B505014", R.drawable.rv_hookup_48px));
                add(new AnalyzeHierarchy("yazilim_arge", "Yazılım Arge", "MWPL-B505015", R.drawable.developer_mode_48px));
            }}
    );

    /**
     * Children of "yonetim_analiz". Three of the four ids are switch keys in buildHierarchy.
     * "karlik_analiz_riskler" has no case there, so it always ends up as a node with no children.
     */
    public static final List<AnalyzeHierarchy> boardAnalyses = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("hacimler", "Hacimler Paneli", "MWPL-B506010", R.drawable.account_balance_wallet_48px));
                add(new AnalyzeHierarchy("karlik_analiz_riskler", "Karlılık Analizi ve Riskler Paneli", "MWPL-B506011", R.drawable.emergency_48px));
                add(new AnalyzeHierarchy("varlıklar_paneli", "Varlıklar Paneli", "MWPL-B506012", R.drawable.location_away_48px));
                add(new AnalyzeHierarchy("yükümlülükler", "Yükümlülükler Paneli", "MWPL-B506013", R.drawable.api_48px));
            }}
    );

    /**
     * Grandchildren under "hacimler". Each code extends that panel's MWPL-B506010 with two digits,
     * e.g. MWPL-B50601014.
     */
    public static final List<AnalyzeHierarchy> volumeItems = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("acikfaturalar", "Açık Faturalar", "MWPL-B50601010", R.drawable.import_contacts_48px));
                add(new AnalyzeHierarchy("acık_iade_siparisler", "Açık İade Siparişleri", "MWPL-B50601011", R.drawable.assignment_return_48px));
                add(new AnalyzeHierarchy("acik_iadeler", "Açık İadeler", "MWPL-B50601012", R.drawable.arrow_outward_48px));
                add(new AnalyzeHierarchy("acik_sevk_emirleri", "Açık Sevk Emirleri", "MWPL-B50601013", R.drawable.forward_48px));
                add(new AnalyzeHierarchy("acik_siparisler", "Açık Siparişler", "MWPL-B50601014", R.drawable.swap_horiz_48px));
                add(new AnalyzeHierarchy("acik_teklifler", "Açık Teklifler", "MWPL-B50601015", R.drawable.swap_horizontal_circle_48px));
                add(new AnalyzeHierarchy("acik_teslimatlar", "Açık Teslimatlarr", "MWPL-B50601016", R.drawable.redo_48px));
                add(new AnalyzeHierarchy("acik_uretimler", "Açık Üretimler", "MWPL-B50601017", R.drawable.precision_manufacturing_48px));
                add(new AnalyzeHierarchy("tamamlanmıs_satıslar", "Tamamlanmış Satışlar", "MWPL-B50601018", R.drawable.price_check_48px));
                add(new AnalyzeHierarchy("tamamlanmıs_uretimler", "Tamamlanmış Üretimler", "MWPL-B50601019", R.drawable.done_48px));
            }}
    );

    /**
     * Grandchildren under "varlıklar_paneli" (code MWPL-B506012), with codes MWPL-B50601210 to
     * MWPL-B50601215.
     */
    public static final List<AnalyzeHierarchy> assetItems = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("alacak_senetler", "Alacak Senetler", "MWPL-B50601210", R.drawable.money_48px));
                add(new AnalyzeHierarchy("alacak_cekler", "Alacak Çekler", "MWPL-B50601211", R.drawable.price_check_48px));
                add(new AnalyzeHierarchy("banklar", "Bankalar", "MWPL-B50601212", R.drawable.account_balance_wallet_48px));
                add(new AnalyzeHierarchy("cari_alacaklar", "Cari Alacaklar", "MWPL-B50601213", R.drawable.credit_score_48px));
                add(new AnalyzeHierarchy("kasalar", "Kasalar", "MWPL-B50601214", R.drawable.request_quote_48px));
                add(new AnalyzeHierarchy("stoklar", "Stoklar", "MWPL-B50601215", R.drawable.toll_48px));
            }}
    );

    /**
     * Grandchildren under "yükümlülükler" (code MWPL-B506013). Their codes run from MWPL-B50601311
     * to MWPL-B50601313.
     */
    public static final List<AnalyzeHierarchy> liabilityItems = Collections.unmodifiableList(
            new ArrayList<AnalyzeHierarchy>() {{
                add(new AnalyzeHierarchy("toplam_mali_borc", "Toplam Mali Borç", "MWPL-B50601311", R.drawable.stadium_48px));
                add(new AnalyzeHierarchy("toplam_tahukkular", "Toplam Tahukkuklar", "MWPL-B50601312", R.drawable.stream_48px));
                add(new AnalyzeHierarchy("toplam_ticari_borc", "Toplam Ticari Borç", "MWPL-B50601313", R.drawable.apartment_48px));
            }}
    );

    /**
     * Returns only the root nodes; deeper levels hang off them through addChild. user must be
     * non-null, since hasAuth is called on it straight away. A child needs its own code as well as
     * its parent's, because child loops run only inside an accepted parent. A child code without
     * the parent code therefore shows nothing. Example: codes MWPL-B5060, MWPL-B506010 and
     * MWPL-B50601014 give one root, "Yönetim Kurulu - Stratejik Analizler". It has one child,
     * "Hacimler Paneli", which holds one grandchild, "Açık Siparişler".
     */
    public static List<TreeNode> buildHierarchy(User user) {
        List<TreeNode> nodeList = new ArrayList<>();

        for (int i = 0; i < mainSections.size(); i++) {
            if (user.hasAuth(mainSections.get(i).getAnalyzeAuth())) {
                TreeNode sectionNode = new TreeNode(mainSections.get(i));

                // The switch is keyed on id, not position. Sections with no case here (realtime,
                // target, operational) get no children. Renaming an id in mainSections without
                // changing its case here drops that section's children.
                switch (mainSections.get(i).getAnalyzeId()) {
                    case "birim_analizleri": {
                        for (int j = 0; j < unitAnalyses.size(); j++) {
                            if (user.hasAuth(unitAnalyses.get(j).getAnalyzeAuth())) {
                                sectionNode.addChild(new TreeNode(unitAnalyses.get(j)));
                            }
                        }
                        break;
                    }
                    case "proje_analizi": {
                        for (int j = 0; j < projectAnalyses.size(); j++) {
                            if (user.hasAuth(projectAnalyses.get(j).getAnalyzeAuth())) {
                                sectionNode.addChild(new TreeNode(projectAnalyses.get(j)));
                            }
                        }
                        break;
                    }
                    case "yonetim_analiz": {
                        for (int j = 0; j < boardAnalyses.size(); j++) {
                            if (user.hasAuth(boardAnalyses.get(j).getAnalyzeAuth())) {
                                // boardNode collects its own children first and is added to
                                // sectionNode only at the end of this iteration.
                                TreeNode boardNode = new TreeNode(boardAnalyses.get(j));

                                // The case strings must equal the boardAnalyses ids character for
                                // character, including the dotless ı and the ü, because a switch
                                // on a String compares with equals.
                                switch (boardAnalyses.get(j).getAnalyzeId()) {
                                    case "hacimler": {
                                        for (int k = 0; k < volumeItems.size(); k++) {
                                            if (user.hasAuth(volumeItems.get(k).getAnalyzeAuth())) {
                                                boardNode.addChild(new TreeNode(volumeItems.get(k)));
                                            }
                                        }
                                        break;
                                    }
                                    case "varlıklar_paneli": {
                                        for (int l = 0; l < assetItems.size(); l++) {
                                            if (user.hasAuth(assetItems.get(l).getAnalyzeAuth())) {
                                                boardNode.addChild(new TreeNode(assetItems.get(l)));
                                            }
                                        }
                                        break;
                                    }
                                    case "yükümlülükler": {
                                        for (int m = 0; m < liabilityItems.size(); m++) {
                                            if (user.hasAuth(liabilityItems.get(m).getAnalyzeAuth())) {
                                                boardNode.addChild(new TreeNode(liabilityItems.get(m)));
                                            }
                                        }
                                        break;
                                    }
                                }
                                // The panel is attached even when none of its grandchildren
                                // passed, or when it has no grandchild list.
                                sectionNode.addChild(boardNode);
                            }
                        }
                        break;
                    }
                }

                // The section is appended whether or not any child passed, keeping mainSections
                // order. An empty result means the user holds none of the six section codes.
                nodeList.add(sectionNode);
            }
        }
        return nodeList;
    }
}
