/*
 * Filters a list of StoreItem rows for display and toggles their Selected flag when a row's check
 * box or text is tapped. The display list holds the same objects as the list passed in, so a
 * toggle is seen by the caller's list. The display list is empty until RefreshData is called.
 */
package com.lansaria.expense;

import Data.Projects.StoreItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StoreListBaseAdapter extends BaseAdapter {

    private List<StoreItem> mainList=new ArrayList<StoreItem>();
    private List<StoreItem> displayList=new ArrayList<StoreItem>();

    Context ctx=null;
    EditText searchStores;
    String searchString="";
    /**
     * The caller's list is kept by reference, not copied.
     */
    public StoreListBaseAdapter(Context context, List<StoreItem> storeItems)
    {
        mainList=storeItems;
        ctx=context;
    }

    @Override
    public int getCount() {

        // Counts only the filtered rows, so the count is 0 before the first RefreshData.
        return (displayList == null) ? 0 : displayList.size();
    }



    @Override
    public StoreItem getItem(int position) {
        return (displayList == null) ? null : displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Views are reused when one is passed in. Both click listeners use pos, the position in the
     * filtered list, to flip that item, then filter again with the current search text.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        if (displayList == null) {
            return null;
        } else {
            final StoreItem item = getItem(pos);

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(ctx);
                view = inflater.inflate(R.layout.row, parent, false);
            }

            CheckBox checkBox= (CheckBox)view.findViewById(R.id.anotherCheckBox1);
            TextView textViewStore=(TextView)view.findViewById(R.id.anotherTextView1);

            textViewStore.setText(item.StoreValue);
            checkBox.setChecked(item.Selected);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayList.get(pos).Selected=!displayList.get(pos).Selected;
                    RefreshData(searchString);
                }
            });
            try {
                textViewStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayList.get(pos).Selected = !displayList.get(pos).Selected;
                        RefreshData(searchString);
                    }
                });

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return  view;
        }
    }

    //Refresh the display list
    public void RefreshData (String value)
    {
        searchString=value;
        displayList.clear();
        for(int i=0; i<mainList.size();i++)
        {
            if(mainList.get(i).StoreValue.toUpperCase().contains(searchString.toUpperCase()))
            {
                displayList.add(mainList.get(i));
            }
        }
        notifyDataSetChanged();
    }
}
