/*
 * Edits the expense details of one project in the current transaction: a category spinner, an
 * expenditure-type spinner filled from the chosen category, a description field and a list of
 * stores picked in a separate store-list activity. Edits go into the project entry in
 * myApp.incomExpItem.Projects, keyed by project number, and are archived through ArchieveExpense.
 * Category, expenditure and description are also mirrored into a SharedPreferences file named
 * after the transaction ID, used when the entry has no value. Back, the back key and a right swipe
 * always finish; Next and a left swipe finish only when CheckProjComp passes.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.StoreInstance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansaria.expense.classes.OnSwipeTouchListener;
import com.lansaria.expense.classes.dialogStores;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProjectDetails extends PageTemplate {
    LinearLayout LContent;
    LinearLayout Ltotal, Lstores;
    TextView txtAmt;
    TextView txtCat;
    EditText edtAmt;
    TextView txtDesc;
    EditText edtDesc;
    TextView txtExp;
    Spinner spinCat, spinExpType;
    ArrayAdapter spinTAdapter;
    LayoutParams pfill;
    /**
     * Positions in Stores of the chosen stores, as returned by the store-list activity; each
     * position also indexes the project's LList.
     */
    ArrayList<Integer> mSelectedItems = null;
    ScrollView sv;
    /**
     * One label per store of the project, in LList order, so a selected position maps to both a
     * label and its LList entry.
     */
    String[] Stores;
    /**
     * Per-store checked flags passed to and returned from the store-list activity.
     */
    boolean[] mselect;

    ListView lst;
    ProjectInstance projInstance;
    String projNo;
    double projAmt;

    String[] catType;
    String[] expType;

    Button btnSelect;
    /**
     * Position of this project in myApp.projStoreTemp.ProjectList, found by getIndex; it selects
     * the categories and stores used throughout the page.
     */
    int index;
    BigDecimal extraStoreCents;
    MyApplication myApp = null;
    SharedPreferences.Editor editorSharedPreferences;

    dialogStores dlg;
    /**
     * Saved into the instance state; when true, the store selection arrays are saved too and
     * onCreate reopens the store list after recreation.
     */
    boolean dialogShown = false;

    String categoryValueFromSharedPrefs;
    String expenditureValueFromSharedPrefs;
    String descriptionValueFromSharedPrefs;
    /**
     * Per-transaction preferences holding the keys "category", "expenditure" and "description".
     */
    SharedPreferences projectDetailSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Log.d("ExpenseActivity", "cawthon ProjectDetails onCreate");

            myApp = (MyApplication) this.getApplication();
            // The file name is the transaction ID as text, so each transaction keeps its own
            // remembered values.
            projectDetailSharedPreferences = getSharedPreferences(myApp.transID + "", MODE_PRIVATE);
            editorSharedPreferences = projectDetailSharedPreferences.edit();

            // Until a category is selected, the expenditure spinner offers only this prompt entry.
            expType = new String[1];
            expType[0] = "Select Expenditure Type *";

            btnSelect = new Button(this);
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            // The caller passes the project number and amount as intent extras.
            projNo = b.getString("projNo");
            projAmt = b.getDouble("projAmt");

            // index must be set before Stores is sized and before RenderPage, because both read
            // ProjectList.get(index).
            index = getIndex(projNo);

            myApp.checkIncomExpense();
            // projInstance is the map entry itself, so later edits to it change the stored entry
            // until SaveProject puts it back.
            projInstance = myApp.incomExpItem.Projects.get(projNo);
            // Sized to the project's store count; a project without stores gives a zero-length
            // array, which showDialog checks.
            Stores = new String[myApp.projStoreTemp.ProjectList.get(index).LList.size()];
            // ---if the project has stores, build their labels; otherwise hide the select button---
            if (myApp.projStoreTemp.ProjectList.get(index).LList.size() > 0) {
                for (int x = 0; x < myApp.projStoreTemp.ProjectList.get(index).LList.size(); x++) {
                    // Label is "Store# ", the store number, a newline, then D; for N 12 this
                    // starts "Store# 12" on the first line.
                    Stores[x] = "Store# " + myApp.projStoreTemp.ProjectList.get(index).LList.get(x).N
                            + "\n" + myApp.projStoreTemp.ProjectList.get(index).LList.get(x).D;
                }

            } else {
                // With no stores the button is removed from layout, and CheckProjComp likewise
                // skips its store requirement.
                btnSelect.setEnabled(false);
                btnSelect.setClickable(false);
                btnSelect.setVisibility(View.GONE);
            }

            // RenderPage creates Ltotal, the spinners and edtDesc, so the swipe listener and
            // SetEventHandlers must be attached after it.
            RenderPage();


            Ltotal.setOnTouchListener(new OnSwipeTouchListener() {

                @Override
                public void onSwipeLeft() {
                    // Left swipe behaves like Next: it writes the description to the stored entry,
                    // archives, mirrors it to preferences, and leaves only if every required field
                    // is filled.
                    myApp.incomExpItem.Projects.get(projNo).ExpDesc = edtDesc.getText().toString();
                    myApp.ArchieveExpense();
                    editorSharedPreferences.putString("description", projInstance.ExpDesc);
                    editorSharedPreferences.commit();
                    // Passing true makes CheckProjComp colour each missing field red.
                    boolean chk = CheckProjComp(true);
                    if (chk == true) {
                        myApp.incomExpItem.Projects.get(projNo).complete = true;
                        myApp.ArchieveExpense();
                        ProjectDetails.this.finish();
                        overridePendingTransition(R.anim.right1, R.anim.right2);
                    } else {
                        myApp.incomExpItem.Projects.get(projNo).complete = false;
                        // On failure the page stays open so the red highlights can be seen.
                        LayoutContent.invalidate();
                    }

                }

                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeRight() {
                    // Right swipe behaves like Back: it reloads the entry, copies the description,
                    // records completeness without highlighting, saves and always finishes.
                    myApp.checkIncomExpense();
                    projInstance = myApp.incomExpItem.Projects.get(projNo);
                    projInstance.ExpDesc = edtDesc.getText().toString();
                    editorSharedPreferences.putString("description", projInstance.ExpDesc);
                    editorSharedPreferences.commit();
                    boolean chk = CheckProjComp(false);
                    if (chk) {
                        projInstance.complete = true;
                    } else {
                        projInstance.complete = false;
                    }
                    // SaveProject puts projInstance back under projNo and archives; the following
                    // ArchieveExpense archives once more.
                    SaveProject();
                    myApp.ArchieveExpense();
                    ProjectDetails.this.finish();
                    overridePendingTransition(R.anim.right1, R.anim.right2);
                    LayoutContent.invalidate();
                }

                @Override
                public void onSwipeBottom() {

                }
            });


            SetEventHandlers();

            // After recreation the typed description replaces whatever loadLtotal filled in from
            // the entry or preferences.
            if (savedInstanceState != null) {
                edtDesc.setText(savedInstanceState.getString("desc"));
                if (savedInstanceState.getBoolean("dialogShown")) {
                    Stores = savedInstanceState.getStringArray("stores");
                    mselect = savedInstanceState.getBooleanArray("mselect");
                    mSelectedItems = savedInstanceState.getIntegerArrayList("mSelectedItems");
                    // Reopens the store list with the selection it had before recreation.
                    showDialog();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        myApp = (MyApplication) this.getApplication();
        // Reacquires preferences and editor on each resume; String.valueOf gives the same file
        // name as the concatenation in onCreate.
        projectDetailSharedPreferences = getSharedPreferences(String.valueOf(myApp.transID), MODE_PRIVATE);
        editorSharedPreferences = projectDetailSharedPreferences.edit();
    }
	
	/*
	 *  Keeps the entered description and the store dialog state in the bundle when the app
	 *  changes state or a screen rotation occurs.
	 * */

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        try {
            // Read back under "desc" in onCreate.
            state.putString("desc", edtDesc.getText().toString());
            state.putBoolean("dialogShown", dialogShown);
            if (dialogShown) {
                state.putStringArray("stores", dlg.stores);
                state.putBooleanArray("mselect", dlg.mselect);
                state.putIntegerArrayList("mSelectedItems", dlg.mSelectedItems);
            }
            // The project entry is also stored and archived whenever the instance state is saved.
            SaveProject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        try {
            state.putBoolean("dialogShown", dialogShown);
            if (dialogShown) {
                state.putString("title", dlg.title);
                state.putStringArray("stores", dlg.stores);
                state.putBooleanArray("mselect", dlg.mselect);
                state.putIntegerArrayList("mSelectedItems", dlg.mSelectedItems);
            }
            // Stores and archives the project entry again after the framework restores view state.
            SaveProject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Puts projInstance back under projNo only when projNo is not blank, yet always archives, so a
     * blank number still triggers ArchieveExpense.
     */
    public void SaveProject() {
        // Save Value Here
        if (projNo != null && projNo.trim().length() > 0) {
            myApp.incomExpItem.Projects.put(projNo, projInstance);
        }
        myApp.ArchieveExpense();
    }

    /**
     * Case-insensitive linear search by PrjNO returning the first match; for "p7" and a list whose
     * entry 3 has PrjNO "P7" it returns 3. With no match or an empty list it returns 0, so the
     * first project's data is used.
     */
    private int getIndex(String projnum) {
        int idx = 0;
        for (int x = 0; x < myApp.projStoreTemp.ProjectList.size(); x++) {
            if (projnum.equalsIgnoreCase(myApp.projStoreTemp.ProjectList.get(x).PrjNO)) {
                idx = x;
                break;
            }
        }
        return idx;
    }

    @Override
    public void SetEventHandlers() {
        try {

            // The store button launches the store-list activity through showDialog.
            btnSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });

            // Back always leaves, recording completeness silently with CheckProjComp(false).
            btnBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    myApp.checkIncomExpense();
                    projInstance = myApp.incomExpItem.Projects.get(projNo);
                    projInstance.ExpDesc = edtDesc.getText().toString();
                    editorSharedPreferences.putString("description", projInstance.ExpDesc);
                    editorSharedPreferences.commit();
                    boolean chk = CheckProjComp(false);
                    if (chk == true) {
                        projInstance.complete = true;
                    } else {
                        projInstance.complete = false;
                    }
                    SaveProject();
                    myApp.ArchieveExpense();
                    ProjectDetails.this.finish();
                    overridePendingTransition(R.anim.right1, R.anim.right2);
                    LayoutContent.invalidate();
                }
            });

            // Next differs from the left swipe only in using the left-hand transition animations.
            btnNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    myApp.incomExpItem.Projects.get(projNo).ExpDesc = edtDesc.getText().toString();
                    myApp.ArchieveExpense();
                    editorSharedPreferences.putString("description", projInstance.ExpDesc);
                    editorSharedPreferences.commit();
                    boolean chk = CheckProjComp(true);
                    if (chk == true) {
                        myApp.incomExpItem.Projects.get(projNo).complete = true;
                        myApp.ArchieveExpense();
                        ProjectDetails.this.finish();
                        overridePendingTransition(R.anim.left1, R.anim.left2);
                    } else {
                        myApp.incomExpItem.Projects.get(projNo).complete = false;
                        LayoutContent.invalidate();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when both spinners are past the prompt at position 0, the description is
     * non-empty and, for a project with stores, the stored entry has at least one store. All
     * checks run, so with chk true every missing field turns red at once. Example: category
     * chosen, type at 0, description filled gives false and reddens only the type spinner.
     */
    protected boolean CheckProjComp(boolean chk) {
        boolean retval = true;
        if (spinCat.getSelectedItemPosition() == 0) {
            if (chk) {
                // getSelectedView is the row showing the current item; the cast expects that row's
                // root to be a TextView.
                TextView errorText = (TextView) spinCat.getSelectedView();
                errorText.setTextColor(Color.RED);
            }
            retval = false;
        }

        if (spinExpType.getSelectedItemPosition() == 0) {
            if (chk) {
                TextView errorText = (TextView) spinExpType.getSelectedView();
                errorText.setTextColor(Color.RED);
            }
            retval = false;
        } else {
            if (retval == true) retval = true;
        }

        if (edtDesc.getText().toString().isEmpty()) {
            if (chk) {
                edtDesc.setHintTextColor(Color.RED);
            }
            retval = false;
        } else {
            if (retval == true) retval = true;
        }
        // Called before the stored project entry is read for its stores.
        myApp.checkIncomExpense();

        // The store rule applies only when the project offers stores, matching the hidden button
        // in onCreate.
        if (myApp.projStoreTemp.ProjectList.get(index).LList.size() > 0) {
            // Reads the entry in myApp.incomExpItem rather than projInstance.
            if (myApp.incomExpItem.Projects.get(projNo).Stores.size() == 0) {

                retval = false;
                if (chk) btnSelect.setTextColor(Color.RED);
            } else {
                if (retval == true) retval = true;
            }
        }

        return retval;
    }

    /**
     * Starts StoreListBaseView for result code 20000. The store labels travel through
     * myApp.listOfAllStores rather than the intent, and are set only when Stores is non-empty; the
     * previous selection goes in the extras.
     */
    protected void showDialog() {
        try{
            Bundle bundle = new Bundle();
            if (Stores.length > 0) {
                myApp.listOfAllStores = Stores;
            }
            bundle.putIntegerArrayList("mSelectedItems", mSelectedItems);
            bundle.putBooleanArray("mselect", mselect);
            Intent intent = new Intent(ProjectDetails.this, StoreListBaseView.class);
            intent.putExtras(bundle);
            // Request code 20000 is matched in onActivityResult.
            startActivityForResult(intent, 20000);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the store list is handled; any other result leaves the current
        // selection unchanged.
        if (requestCode == 20000) {
            if (resultCode == RESULT_OK) {
                try {
                    // Results come back under "mSelected" and "select", not the keys used when
                    // launching.
                    mSelectedItems = data.getIntegerArrayListExtra("mSelected");
                    mselect = data.getBooleanArrayExtra("select");
                    // Stores is passed so the returned positions resolve to labels.
                    getSelectedItems(mselect, mSelectedItems, Stores);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Rebuilds projInstance.Stores from the chosen positions: it clears the map, then for each
     * position creates a StoreInstance from that LList entry's N and LID plus its label, keyed by
     * LocationID as text. Positions [0, 2] give two entries from LList items 0 and 2, labelled
     * Stores1[0] and Stores1[2]. Both branches of the test below do the same work.
     */
    public void getSelectedItems(boolean[] select, final ArrayList mSelectedItems1, final String[] Stores1) {
        try {

            myApp = (MyApplication) this.getApplication();

            mselect = select;
            mSelectedItems = mSelectedItems1;
            // Loads before reading myApp.objIncom for this transaction and project.
            myApp.loadIncomExpense();
            if (myApp.objIncom.inCompEx.get(myApp.transID).Projects.get(projNo).mSelectedItems != null) {
                // ---clear existing stores---
                projInstance.Stores.clear();

                // An empty selection hides the list and leaves Stores empty, so CheckProjComp
                // fails its store rule until a store is chosen.
                if (mSelectedItems1.size() > 0) {
                    Lstores.setVisibility(View.VISIBLE);
                    String[] temp = new String[mSelectedItems1.size()];
                    projInstance.mSelectedItems = mSelectedItems1;
                    projInstance.mselect = select;
                    for (int x = 0; x < mSelectedItems1.size(); x++) {
                        // Because Stores was built in LList order, idx addresses both Stores1 and
                        // LList.
                        int idx = (int) mSelectedItems1.get(x);
                        btnSelect.setTextColor(Color.WHITE);
                        btnSelect.invalidate();
                        temp[x] = Stores1[(int) mSelectedItems1.get(x)];
                        StoreInstance saveInst = new StoreInstance();
                        saveInst.StoreNo = myApp.projStoreTemp.ProjectList.get(index).LList.get(idx).N;
                        saveInst.LocationID = myApp.projStoreTemp.ProjectList.get(index).LList.get(idx).LID;
                        saveInst.StoreDesc = temp[x];
                        // Keyed by LocationID, so two positions sharing a location keep one entry.
                        projInstance.Stores.put(String.valueOf(saveInst.LocationID), saveInst);
                    }

                    // The list shows the labels in the order they were selected.
                    ArrayAdapter storeAdapter = new ArrayAdapter<String>(ProjectDetails.this, R.layout.listitem1, temp);
                    lst.setAdapter(storeAdapter);
                } else {
                    Lstores.setVisibility(View.GONE);
                }

                // ---save the stores to an instance of Project---
                SaveProject();
                refreshViews();
            } else {
                // ---clear existing stores---
                projInstance.Stores.clear();

                if (mSelectedItems1.size() > 0) {
                    Lstores.setVisibility(View.VISIBLE);
                    String[] temp = new String[mSelectedItems1.size()];
                    projInstance.mSelectedItems = mSelectedItems1;
                    projInstance.mselect = select;
                    for (int x = 0; x < mSelectedItems1.size(); x++) {
                        int idx = (int) mSelectedItems1.get(x);
                        btnSelect.setTextColor(Color.WHITE);
                        btnSelect.invalidate();
                        temp[x] = Stores1[(int) mSelectedItems1.get(x)];
                        StoreInstance saveInst = new StoreInstance();
                        saveInst.StoreNo = myApp.projStoreTemp.ProjectList.get(index).LList.get(idx).N;
                        saveInst.LocationID = myApp.projStoreTemp.ProjectList.get(index).LList.get(idx).LID;
                        saveInst.StoreDesc = temp[x];
                        projInstance.Stores.put(String.valueOf(saveInst.LocationID), saveInst);
                    }

                    ArrayAdapter storeAdapter = new ArrayAdapter<String>(ProjectDetails.this, R.layout.listitem1, temp);
                    lst.setAdapter(storeAdapter);
                } else {
                    Lstores.setVisibility(View.GONE);
                }

                // ---save the stores to an instance of Project---
                SaveProject();
                refreshViews();
            }
            // Cleared after a result is processed, so a later state save skips the selection
            // arrays.
            dialogShown = false;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ERROR_TAG, Log.getStackTraceString(e));
        }

    }


    /**
     * Compares only which distinct values occur, not positions or counts: it is true when every
     * value in b also appears in a. a {true,false} with b {true,true} gives true; a {false} with b
     * {true} gives false. A null a counts as empty, so any non-empty b then gives false.
     */
    public boolean containsAll(boolean[] a, boolean[] b) {
        Set<Boolean> valuesOfA = new HashSet<Boolean>();
        if (a != null) for (boolean x : a) valuesOfA.add(x);
        for (boolean x : b) if (!valuesOfA.contains(x)) return false;
        return true;
    }

    // true only if every element of arr1 is found in arr2 (false for an empty arr1)
    public boolean CompareArrList(ArrayList<Integer> arr1, ArrayList<Integer> arr2) {
        boolean retval = false;
        // Each element of arr1 is searched linearly in arr2 with equals, so repeated values in
        // arr1 each need only one match.
        for (Integer j : arr1) {
            retval = false;
            for (Integer x : arr2) {
                if (x.equals(j)) {
                    retval = true;
                    break;
                }
            }
            if (!retval) return false;
        }

        return retval;
    }

    /**
     * Invalidates LayoutContent so it is redrawn after changes to the stores list.
     */
    private void refreshViews() {
        LayoutContent.invalidate();
    }

    /**
     * Adds the header, then puts a ScrollView holding Ltotal into LayoutContent; loadLtotal fills
     * Ltotal afterwards.
     */
    private void RenderPage() {
        AddHeaderInfo();
        pfill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutContent.setPadding(5, 0, 5, 10);

        sv = new ScrollView(ProjectDetails.this);
        Ltotal = new LinearLayout(ProjectDetails.this);
        Ltotal.setOrientation(LinearLayout.VERTICAL);
        LayoutContent.setBackgroundResource(myApp.DrawInnerBackground);

        // Fill viewport lets Ltotal stretch to the full height when its content is shorter than
        // the screen.
        sv.setFillViewport(true);
        sv.addView(Ltotal, pfill);
        LayoutContent.addView(sv, pfill);

        loadLtotal();
    }

    /**
     * Adds a centred white title such as "Project #1042" to LayoutHeader.
     */
    private void AddHeaderInfo() {
        LinearLayout LheaderContent = new LinearLayout(this);
        LheaderContent.setOrientation(LinearLayout.VERTICAL);
        TextView txtProject = new TextView(this);
        txtProject.setText("Project " + "#" + projNo);

        txtProject.setGravity(Gravity.CENTER);
        txtProject.setTextColor(Color.WHITE);
        txtProject.setTextSize(16);
        LheaderContent.addView(txtProject);

        LayoutHeader.addView(LheaderContent);
    }

    /**
     * Builds the form and fills it with saved values. Ltotal ends up holding the LContent block
     * (category, divider, expenditure, description), then the store button, a spacer and the
     * stores list.
     */
    private void loadLtotal() {
        btnSelect.setTextColor(Color.WHITE);
        btnSelect.setBackgroundResource(myApp.DrawButtonSmallLight9);
        btnSelect.setTextSize(16);
        btnSelect.setText("Select Store(s)*");
        TextView spacer = new TextView(this);
        spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10));
        LContent = new LinearLayout(ProjectDetails.this);
        LContent.setOrientation(LinearLayout.VERTICAL);
        LContent.setPadding(20, 20, 20, 20);

        txtCat = new TextView(this);
        txtCat.setText("");

        LContent.addView(txtCat);

        txtExp = new TextView(this);
        txtExp.setText("");

        spinCat = new Spinner(this);

        // One slot longer than CType so position 0 holds the prompt; code x-1 lands at position x.
        // CType {"A","T"} gives ["Select Category *", "Administration", "Travel"].
        catType = new String[myApp.projStoreTemp.ProjectList.get(index).CType.length + 1];
        catType[0] = "Select Category *";
        for (int x = 1; x <= myApp.projStoreTemp.ProjectList.get(index).CType.length; x++) {
            catType[x] = GetCategory(myApp.projStoreTemp.ProjectList.get(index).CType[x - 1]);
        }

        ArrayAdapter categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catType);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCat.setAdapter(categoryAdapter);
        spinCat.setPrompt("Select Category");

        spinCat.setPadding(30, 40, 30, 40);

        // The preference values act as a fallback when the project entry has no saved category or
        // type.
        categoryValueFromSharedPrefs = projectDetailSharedPreferences.getString("category", null);
        expenditureValueFromSharedPrefs = projectDetailSharedPreferences.getString("expenditure", null);

        // && binds tighter than ||, so this tests a saved ExpCat or a non-empty preference; the
        // entry's value is tried first.
        if (projInstance.ExpCat != null || categoryValueFromSharedPrefs != null && categoryValueFromSharedPrefs.length() > 0 ){
            if (projInstance.ExpCat != null) {
                for (int x = 0; x < catType.length; x++) {
                    if (catType[x].equalsIgnoreCase(projInstance.ExpCat)) {
                        // A saved name missing from catType leaves the spinner at its default
                        // position 0.
                        spinCat.setSelection(x);
                        break;
                    }
                }
            }else{
                if (categoryValueFromSharedPrefs != null && categoryValueFromSharedPrefs.length() > 0) {
                    for (int x = 0; x <  catType.length; x++) {
                        if (catType[x].equalsIgnoreCase(categoryValueFromSharedPrefs)) {
                            spinCat.setSelection(x);
                            break;
                        }
                    }
                }
            }
        }else{
            spinCat.setSelection(0);
        }

        // A Spinner also reports its initial selection after layout, so this runs once at start
        // and builds the expenditure list for the restored category.
        spinCat.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position, including the prompt, is stored as ExpCat and written to
                // preferences immediately.
                projInstance.ExpCat = catType[position];
                editorSharedPreferences.putString("category", projInstance.ExpCat);
                editorSharedPreferences.commit();
                SaveProject();
                if (catType[position] != "") {
                    // Finds the category by name, ignoring case, and rebuilds expType with the
                    // prompt first; types {"T1","T2"} give ["Select Expenditure Type *", "T1",
                    // "T2"].
                    for (int x = 0; x < myApp.projStoreTemp.expCategory.size(); x++) {
                        if (myApp.projStoreTemp.expCategory.get(x).Name.equalsIgnoreCase(catType[position])) {
                            expType = new String[myApp.projStoreTemp.expCategory.get(x).Type.length + 1];
                            expType[0] = "Select Expenditure Type *";
                            for (int y = 0; y < myApp.projStoreTemp.expCategory.get(x).Type.length; y++) {
                                expType[y + 1] = myApp.projStoreTemp.expCategory.get(x).Type[y];
                            }
                            // A new adapter resets the spinner, so the saved type is reapplied
                            // below.
                            SetExpTypeAdapter();
                            // Saved ExpType first, then the preference value, else the prompt; a
                            // type missing from the new list leaves position 0.
                            if (projInstance.ExpType != null) {
                                for (int y = 0; y < expType.length; y++) {
                                    if (expType[y].equalsIgnoreCase(projInstance.ExpType)) {
                                        spinExpType.setSelection(y);
                                        break;
                                    }
                                }
                            } else if (expenditureValueFromSharedPrefs != null && expenditureValueFromSharedPrefs.length() > 0) {
                                for (int y = 0; y < expType.length; y++) {
                                    if (expType[y].equalsIgnoreCase(expenditureValueFromSharedPrefs)) {
                                        spinExpType.setSelection(y);
                                        break;
                                    }
                                }
                            }else{
                                spinExpType.setSelection(0);
                            }

                            spinExpType.invalidate();
                            break;
                        }
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // spinCat's listener refers to spinExpType; this works because that listener first runs
        // after layout, once this spinner exists.
        spinExpType = new Spinner(this);

        // Here expType still holds only the prompt, so the restore below can match only position
        // 0; the real restore happens in the category listener.
        SetExpTypeAdapter();

        spinExpType.setPrompt("Select Expenditure Type");

        if (projInstance.ExpType != null || expenditureValueFromSharedPrefs != null && expenditureValueFromSharedPrefs.length() > 0 ){
            if (projInstance.ExpType != null) {
                for (int y = 0; y < expType.length; y++) {
                    if (expType[y].equalsIgnoreCase(projInstance.ExpType)) {
                        spinExpType.setSelection(y);
                        break;
                    }
                }
            }else{
                if(expenditureValueFromSharedPrefs != null && expenditureValueFromSharedPrefs.length() > 0) {
                    for (int y = 0; y < expType.length; y++) {
                        if (expType[y].equalsIgnoreCase(expenditureValueFromSharedPrefs)) {
                            spinExpType.setSelection(y);
                            break;
                        }
                    }
                }
            }
        }else{
            spinExpType.setSelection(0);
        }

        spinExpType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The chosen text, prompt included, is stored as ExpType and mirrored to
                // preferences.
                projInstance.ExpType = expType[position];

                editorSharedPreferences.putString("expenditure", projInstance.ExpType);
                editorSharedPreferences.commit();
                SaveProject();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        View bar = new View(this);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5));
        // A 5-pixel grey divider between category and expenditure.
        bar.setBackgroundColor(Color.parseColor("#B3B3B3"));

        LContent.addView(spinCat);
        LContent.addView(bar);
        LContent.addView(txtExp);
        LContent.addView(spinExpType);

        LayoutParams psize = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Lstores = new LinearLayout(this);
        Lstores.setOrientation(LinearLayout.VERTICAL);
        Lstores.setLayoutParams(psize);
        Lstores.setVisibility(View.GONE);
        lst = new ListView(this);
        lst.setLayoutParams(psize);
        lst.setSelector(android.R.color.transparent);
        // x is the next free slot in items.
        int x = 0;
        // Rebuilds the visible store list from the entry's saved stores, using each StoreDesc.
        if (projInstance.Stores.size() > 0) {
            Lstores.setVisibility(View.VISIBLE);
            Set<String> keys = projInstance.Stores.keySet();
            Iterator<String> it = keys.iterator();
            String[] items = new String[projInstance.Stores.size()];

            while (it.hasNext()) {
                String key = it.next();
                items[x] = projInstance.Stores.get(key).StoreDesc;
                x++;
            }
            ArrayAdapter storeAdapter = new ArrayAdapter<String>(ProjectDetails.this, R.layout.listitem1, items);

            lst.setAdapter(storeAdapter);

            if (mSelectedItems == null)
                mSelectedItems = new ArrayList<Integer>();

            if (mselect == null)
                mselect = new boolean[projInstance.Stores.size()];

            // Both are then replaced by the arrays getSelectedItems saved on the project entry.
            mSelectedItems = projInstance.mSelectedItems;
            mselect = projInstance.mselect;
        }

        Lstores.addView(lst);

        LinearLayout Ldesc = new LinearLayout(this);
        Ldesc.setOrientation(LinearLayout.VERTICAL);
        txtDesc = new TextView(this);
        txtDesc.setText("");
        txtDesc.setTextSize(16);

        edtDesc = new EditText(this);
        edtDesc.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
        edtDesc.setTextColor(0xff666666);
        edtDesc.setBackgroundColor(Color.WHITE);
        // Half of the width field.
        edtDesc.setWidth(width / 2);
        edtDesc.setHint("Enter Description");

        descriptionValueFromSharedPrefs = projectDetailSharedPreferences.getString("description", null);

        // Any non-null ExpDesc on the entry is preferred over the preference value.
        if (projInstance.ExpDesc != null) {
            edtDesc.setText(projInstance.ExpDesc);
        }else{
            if(descriptionValueFromSharedPrefs != null && descriptionValueFromSharedPrefs.length() > 0) {
                edtDesc.setText(descriptionValueFromSharedPrefs);
            }
        }

        Ldesc.addView(txtDesc);
        Ldesc.addView(edtDesc);

        LContent.addView(Ldesc);

        // Order here is the on-screen order, top to bottom.
        Ltotal.addView(LContent);
        Ltotal.addView(btnSelect);
        Ltotal.addView(spacer);
        Ltotal.addView(Lstores);

    }



    /**
     * Wraps the current expType in a new adapter; it must be called again after expType is
     * replaced, since an existing adapter keeps the array it was given.
     */
    private void SetExpTypeAdapter()
    {
        spinTAdapter = new ArrayAdapter<String>(this, R.layout.project_categories, expType);
        spinTAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinExpType.setAdapter(spinTAdapter);
    }


    /**
     * Maps a one-letter code to a category name, ignoring case, so "t" gives "Travel"; any other
     * code gives null.
     */
    private String GetCategory(String code) {
        String retval = null;
        if (code.equalsIgnoreCase("A")) {
            retval = "Administration";
        } else if (code.equalsIgnoreCase("S")) {
            retval = "SG&A";
        } else if (code.equalsIgnoreCase("T")) {
            retval = "Travel";
        } else if (code.equalsIgnoreCase("C")) {
            retval = "Consolidation";
        } else if (code.equalsIgnoreCase("M")) {
            retval = "Materials and Supplies";
        } else if (code.equalsIgnoreCase("E")) {
            retval = "Equipment";
        }
        return retval;
    }

    /**
     * The back key saves the description before and after computing completeness, then always
     * finishes like the Back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                myApp.checkIncomExpense();
                projInstance = myApp.incomExpItem.Projects.get(projNo);
                projInstance.ExpDesc = edtDesc.getText().toString();
                SaveProject();
                editorSharedPreferences.putString("description", projInstance.ExpDesc);
                editorSharedPreferences.commit();
                boolean chk = CheckProjComp(false);
                if (chk) {
                    projInstance.complete = true;
                } else {
                    projInstance.complete = false;
                }
                SaveProject();
                myApp.ArchieveExpense();
                ProjectDetails.this.finish();
                overridePendingTransition(R.anim.right1, R.anim.right2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // true is returned for every key, so no key press reaches the default handling.
        return true;
    }

}
