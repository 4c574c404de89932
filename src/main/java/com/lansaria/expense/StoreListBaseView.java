/*
 * A full-screen store picker. It lists myApp.listOfAllStores, ticks the ones whose indexes came in
 * under "mSelectedItems", filters the list as the search text changes, and returns the indexes of
 * the ticked stores. Each StoreItem is created once and shared with the adapter, so a tick made
 * through a filtered view updates the same object that the submit handler reads.
 */
package com.lansaria.expense;

import Data.Projects.StoreItem;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class StoreListBaseView extends ListActivity {

    Button btnSubmit;
    String title;
    MyApplication myApp;
    StoreItem item;

    private List<StoreItem> items = new ArrayList<StoreItem>();


    StoreListBaseAdapter adapter = null;
    ArrayList<Integer> mSelectedItems;
    ListView listView;
    AutoCompleteTextView autoCompleteStoreList;
    ArrayAdapter<String> adapterListView;
    EditText editTextSearchStore;

    String[] stores;
    ArrayList<String> selectedStores;
    ArrayList<String> storeValuesForSearchableBaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_list_view);

        try {

            myApp = (MyApplication) getApplication();
            btnSubmit = (Button) findViewById(R.id.btnSubmitSearch);

            listView=(ListView)findViewById(android.R.id.list);
            editTextSearchStore=(EditText)findViewById(R.id.editTextSearchStore);

            selectedStores=new ArrayList<String>();
            storeValuesForSearchableBaseAdapter=new ArrayList<String>();

            Bundle bundle=getIntent().getExtras();
            // The incoming selection holds indexes into this array, so the array must be in the
            // same order as when the caller made the selection.
            stores=myApp.listOfAllStores;
            mSelectedItems = bundle.getIntegerArrayList("mSelectedItems");

            if (mSelectedItems != null) {
                for (int i = 0; i < mSelectedItems.size(); i++) {
                    // Each selected store name is added at most once. An index outside the array
                    // throws, and the outer catch then skips the rest of the setup.
                    if (selectedStores != null && (!selectedStores.contains(stores[mSelectedItems.get(i)]))) {
                        selectedStores.add(stores[mSelectedItems.get(i)]);
                    }
                }
            } else {
                mSelectedItems = new ArrayList<Integer>();
            }

            try {
                if (stores != null) {
                    for (int i = 0; i < stores.length; i++) {
                        storeValuesForSearchableBaseAdapter.add(stores[i]);
                    }
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }


            // Items are built in store order, so an item's position in items matches its index in
            // stores. For incoming indexes [0, 2], the first and third stores start ticked.
            for (int i = 0; i < storeValuesForSearchableBaseAdapter.size(); i++) {
                item = new StoreItem();
                item.StoreValue = storeValuesForSearchableBaseAdapter.get(i);

                for (int j = 0; j < mSelectedItems.size(); j++) {
                    if (mSelectedItems.get(j).equals(i)) {
                        item.Selected = true;
                    }
                }
                items.add(item);
            }

            adapter = new StoreListBaseAdapter(this, items);
            listView.setAdapter(adapter);
            // The first refresh with an empty string fills the display with every store.
            adapter.RefreshData("");

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                }
            });

            editTextSearchStore.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering on each change keeps the list in step with the search text as the
                    // user types.
                    adapter.RefreshData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The indexes are rebuilt from the full items list, not the filtered one.
                    // Selections hidden by the current search are still returned.
                    mSelectedItems.clear();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).Selected) {
                            mSelectedItems.add(i);
                        }
                    }

                    final Bundle bundle=new Bundle();
                    Intent data=new Intent();
                    // The result goes back under the key "mSelected", which is not the key
                    // "mSelectedItems" that the selection arrived under.
                    data.putExtra("mSelected",mSelectedItems);
                    setResult(RESULT_OK,data);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
