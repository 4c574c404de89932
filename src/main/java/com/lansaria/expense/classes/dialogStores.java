/*
 * Shows a multi-choice list of store names in an AlertDialog and keeps two parallel records of the
 * picks: mselect flags by position and mSelectedItems holding the checked indices. Arrays and the
 * list given to the constructor are stored as the same objects, so the caller sees the changes
 * made in the dialog. onSaveInstanceState writes title, stores and both selection records into the
 * Bundle, and onCreateDialog reads them back when the fragment is rebuilt without them. Pressing
 * OK calls ReturnItems, a protected hook that does nothing here and that subclasses can override.
 */
package com.lansaria.expense.classes;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public class dialogStores extends DialogFragment {

    public String title;
    public String[] stores;
    public boolean[] mselect;
    public ArrayList mSelectedItems;
    Context parent;
    /**
     * Needed for the framework to recreate the fragment. Fields set by the other constructor are
     * restored from the saved state in onCreateDialog.
     */
    public dialogStores() {
    }

    /**
     * Keeps the given references rather than copies, so mselect and mSelectedItems are updated in
     * place as the user ticks items.
     */
    public dialogStores(String title, String[] stores, boolean[] mselect, ArrayList mSelectedItems, Context parent) {
        this.title = title;
        this.stores = stores;
        this.mselect = mselect;
        this.parent = parent;
        this.mSelectedItems =  mSelectedItems;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

        // Restores only when stores is unset and saved state exists, which is the case after the
        // framework rebuilds the fragment through the no-argument constructor.
        if (stores == null && savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            stores = savedInstanceState.getStringArray("stores");
            mselect = savedInstanceState.getBooleanArray("mselect");
            mSelectedItems = savedInstanceState.getIntegerArrayList("mSelectedItems");
        }

        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList();  // Where we track the selected items
        }

        // Requires stores to be non-null by this point, because its length sizes the new array and
        // a null stores throws NullPointerException.
        if (mselect == null) {
            mselect = new boolean[stores.length];
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black);
        // The dialog uses mselect for the initial tick marks, so its length must match stores.
        builder.setTitle(title)
                .setMultiChoiceItems(stores, mselect,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Keeps both records in step on every tick. Unticking removes by
                                // Integer.valueOf because remove(int) would remove by position
                                // instead of by value.
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    mSelectedItems.add(which);
                                    mselect[which] = true;
                                } else if (mSelectedItems.contains(which)) {
                                    // Else, if the item is already in the array, remove it
                                    mSelectedItems.remove(Integer.valueOf(which));
                                    mselect[which] = false;
                                }

                            }
                        })
                        // Set the action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ReturnItems();
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putStringArray("stores", stores);
        outState.putBooleanArray("mselect", mselect);
        // Saves the list of boxed indices added by the click listener as an integer list.
        outState.putIntegerArrayList("mSelectedItems", mSelectedItems);
    }

    /**
     * Called when OK is pressed, and empty in this class.
     */
    protected void ReturnItems() {
        return;
    }
}
