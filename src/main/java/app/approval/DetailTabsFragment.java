/*
 * Shows one approval document's details in a fragment with a toolbar and two swipeable tabs, built
 * by DecisionDetailFragment and DecisionDocumentFragment, and both tabs get the same user, company
 * and document identifiers. onCreate copies those identifiers from the arguments bundle.
 * onCreateView then sets up the toolbar, the corporate-only view and the tabs, so it depends on
 * onCreate having filled the fields first. The inner pager adapter keeps pages and titles in two
 * parallel lists, so a tab's title and its fragment share an index.
 */
package app.approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import valvotec.mepsanwflow.R;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;

public class DetailTabsFragment extends DialogFragment {

     /**
      * Hidden by default and made visible only when fromCorporate is true.
      */
     private View invisibleView;

     private String userId;
     private String userName;
     private String personName;
     private String companyCode;
     private String docId;
     /**
      * Read with getBoolean, so it stays false when the argument is absent or when there are no
      * arguments at all.
      */
     private boolean fromCorporate;

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Fragment'ın options menu geri bildirimini almasını sağla (Toolbar menüleri için gereklidir).
          setHasOptionsMenu(true);

          // Fragment'a geçirilen argümanlardan gerekli verileri al.
          if (getArguments() != null) {
               userId = getArguments().getString("userId");
               userName = getArguments().getString("userName");
               personName = getArguments().getString("personName");
               companyCode = getArguments().getString("companyCode");
               docId = getArguments().getString("docId");
               fromCorporate = getArguments().getBoolean("fromCorporate");
          }
     }

     /**
      * Clearing the menu before the super call removes items already added by the host activity or
      * other fragments, so this toolbar shows no option items.
      */
     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
          // Menüdeki mevcut öğeleri temizle.
          menu.clear();
          super.onCreateOptionsMenu(menu, inflater);
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

          View view = inflater.inflate(R.layout.fragment_tab_detail, container, false);
          final Toolbar toolbar = view.findViewById(R.id.toolbar);
          toolbar.setTitle(getString(R.string.approvalDecisionDetailTitle));
          invisibleView = view.findViewById(R.id.invisibleView);
          ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
          ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          // Reset to GONE first, so the view is shown only when the flag is set.
          invisibleView.setVisibility(View.GONE);

          if (fromCorporate) {
               invisibleView.setVisibility(View.VISIBLE);
          }

          final ViewPager viewPager = view.findViewById(R.id.view_pager);
          final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
          // The adapter is built and linked only while the tab strip is empty; setupWithViewPager
          // then creates one tab per adapter page and takes each label from getPageTitle.
          if (tabLayout.getTabCount() == 0) {
               setupTabs(viewPager);
               tabLayout.setupWithViewPager(viewPager);
          }

          // Oluşturulan görünümü döndür.
          return view;
     }

     // ViewPager için sekmeleri ayarlayan yardımcı metot.
     private void setupTabs(ViewPager viewPager){
          // Pages use the child fragment manager, so their fragments belong to this fragment; the
          // order in which they are added sets the tab order, with the general info page at index
          // 0.
          final TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
          pagerAdapter.addFragment(DecisionDetailFragment.newInstance(userId,userName,personName,companyCode,docId),"GENEL BİLGİLER");
          pagerAdapter.addFragment(DecisionDocumentFragment.newInstance(userId,userName,personName,companyCode,docId),"DOKÜMANLAR");
          viewPager.setAdapter(pagerAdapter);
     }

     private class TabPagerAdapter extends FragmentPagerAdapter {

          /**
           * Both lists grow only through addFragment, so index i in titles always names index i in
           * fragments; getCount counts fragments alone.
           */
          private final List<Fragment> fragments = new ArrayList<>();
          private final List<String> titles = new ArrayList<>();

          TabPagerAdapter(FragmentManager fm) {
               super(fm);
          }

          @Override
          public int getCount() {
               return fragments.size();
          }

          @Override
          public CharSequence getPageTitle(int position) {
               return titles.get(position);
          }

          @Override
          public Fragment getItem(int position) {
               return fragments.get(position);
          }

          void addFragment(Fragment fragment,String title) {
               fragments.add(fragment);
               titles.add(title);
          }

     }

}
