/*
 * Shows the stored counter groups from CounterDatabase in a draggable list, lets the user add,
 * rename, copy, delete and reorder them, and returns a tapped group to the caller. onCreate loads
 * rows into the shared groups list, which GroupAdapter renders. Each row's menu button opens a
 * list dialog whose chosen label comes back through onMenuResult to onMenuAction. Rename, copy and
 * delete act on selectedPosition, which showMenu sets before that dialog opens. Each database
 * write opens a new CounterDatabase helper, changes rows, then refreshes the adapter; drag moves
 * reorder only memory until the drop calls saveOrder.
 */
package xyz.draderex.multicounter.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.color.CounterDatabase;
import app.calc.HistoryEntry;

import java.util.ArrayList;

import dialogs.ListDialogFragment;
import dialogs.MessageDialogFragment;
import dialogs.TextInputDialogFragment;

import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.views.DragDropListView;

public class GroupSettingActivity extends AppCompatActivity implements DragDropListView.DragListener{
    /**
     * List order is display order, and saveOrder writes each index into the entry's sortOrder.
     * The adapter holds this same list, so edits here show once notifyDataSetChanged runs.
     */
    private final ArrayList<HistoryEntry> groups = new ArrayList<>();
    /**
     * Assigned in initViews and read by getView to find the row being dragged.
     */
    private DragDropListView listView;
    private GroupAdapter adapter;
    private Resources resources;
    /**
     * True between onDragStarted and onDragDropped; getView hides the dragged row only while it is
     * set.
     */
    private boolean dragging = false;
    /**
     * Row index recorded by showMenu. onMenuAction, onGroupEdited and onGroupDeleted all index
     * groups with it, so showMenu must run before any of them.
     */
    private int selectedPosition;
    /**
     * Must run before loadGroups, which attaches the adapter to listView. setSortable and
     * setDragListener route drag events to this activity's DragListener methods.
     */
    private void initViews(){
        setContentView(R.layout.activity_group_settings);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        listView.setSortable(true);
        listView.setDragListener(this);
    }

    /**
     * Ends the screen with RESULT_OK and the tapped group in the "GroupItem" extra.
     */
    private void onItemClicked(android.widget.AdapterView parent, View view, int position, long id){

        // The caller reads the chosen group from this result intent.
        Intent intent = new Intent();
        intent.putExtra("GroupItem", groups.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Fragment result listener for the add dialog; the tag check drops results posted under any
     * other key, and "value" carries the typed name.
     */
    private void onGroupAdded(String tag, String requestKey, Bundle result){
        if (!requestKey.equals(tag)){
            return;
        }
        String newGroup = result.getString("value");
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)){
            try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                HistoryEntry entry = new HistoryEntry();
                entry.name = newGroup;
                // Whatever sortOrder this loop picks is only a first write, because saveOrder
                // below replaces it with the list index.
                for (int i = 0; i < groups.size(); i++){
                    if (entry.sortOrder < groups.get(i).sortOrder){
                        entry.sortOrder = groups.get(i).sortOrder + 1;
                    }
                }
                CounterDatabase.insertGroup(db, entry);
                // Appending puts the new group last on screen, matching the index saveOrder gives
                // it.
                groups.add(entry);
            }
        }
        // saveOrder renumbers every sortOrder by list position, so the appended group ends with
        // sortOrder equal to its index, e.g. 3 after three existing groups.
        saveOrder();
    }
    /**
     * Renames the entry in place; since the adapter holds the same list, the new name shows after
     * notifyDataSetChanged.
     */
    private void onGroupEdited(String tag, String requestKey, Bundle result){
        if (!requestKey.equals(tag)){
            return;
        }
        String input = result.getString("value");
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)){
            try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                HistoryEntry entry = groups.get(selectedPosition);
                entry.name = input;
                CounterDatabase.updateGroup(db, entry);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Runs only when the confirm dialog posts under "delete_dialog". The remaining rows keep their
     * sortOrder values, so a gap can remain until the next saveOrder.
     */
    private void onGroupDeleted(String tag, String requestKey, Bundle result){
        if (!requestKey.equals(tag)){
            return;
        }
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)){
            try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                // The group's id is its key for deleteGroup. The row leaves the list only
                // after the delete call returns.
                CounterDatabase.deleteGroup(db, groups.get(selectedPosition).id);
                groups.remove(selectedPosition);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * CounterDatabase.loadGroups fills the passed list. The adapter is then built over that same
     * list instance, so later edits to groups reach the screen without a new adapter.
     */
    private void loadGroups(){
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)) {
            try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                CounterDatabase.loadGroups(db, groups);
            }
        }
        adapter = new GroupAdapter(this);
        adapter.setGroups(groups);
        listView.setAdapter(adapter);

    }
    /**
     * Picks the branch by comparing the label to the same localized strings showMenu put in the
     * menu, so both must use the same resources.
     */
    public void onMenuAction(String action)
    {
        if (action.compareTo(resources.getString(R.string.edit))==0){
            HistoryEntry group = groups.get(selectedPosition);
            FragmentManager fm = getSupportFragmentManager();
            // A dialog opens only when no fragment with its tag exists, so a second tap while it
            // is showing does nothing.
            if (fm.findFragmentByTag("edit_dialog") == null){
                // The listener is registered before the dialog is shown, with the activity as
                // lifecycle owner, so the result reaches onGroupEdited.
                fm.setFragmentResultListener("edit_dialog", (GroupSettingActivity)this, (requestKey, result)->onGroupEdited("edit_dialog", requestKey, result));
                // The input field starts with the group's current name.
                TextInputDialogFragment dlg = TextInputDialogFragment.newInstance(resources.getString(R.string.group_name), 50, group.name);
                dlg.show(fm, "edit_dialog");
            }
        } else if (action.compareTo(resources.getString(R.string.copy))==0){
            // The copy gets a sortOrder one above the current maximum, e.g. 0, 1, 2 give 3, which
            // puts it after every existing group.
            HistoryEntry group = groups.get(selectedPosition).copy();
            // Unlike add, the copy is appended without saveOrder, so its stored sortOrder stays
            // max + 1.
            int maxSortOrder = 0;
            for (HistoryEntry entry:groups){
                maxSortOrder = Math.max(maxSortOrder, entry.sortOrder);
            }
            group.sortOrder = maxSortOrder + 1;
            try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)) {
                try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                    // Keeps the id read before insertGroup. Counters then move from that id to
                    // whatever id the entry holds after the insert.
                    long oldGroupId = group.id;
                    CounterDatabase.insertGroup(db, group);
                    CounterDatabase.moveCounters(db, oldGroupId, group.id);
                    groups.add(group);
                }
            }

            adapter.notifyDataSetChanged();
        } else if (action.compareTo(resources.getString(R.string.delete))==0){
            HistoryEntry group = groups.get(selectedPosition);
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("delete_dialog") == null){
                fm.setFragmentResultListener("delete_dialog", (GroupSettingActivity)this, (requestKey, result)->onGroupDeleted("delete_dialog", requestKey, result));
                // The message shows the group name in brackets, a line break, then the localized
                // delete warning.
                MessageDialogFragment dlg = MessageDialogFragment.newInstance(resources.getString(R.string.delete), "[" + group.name + "]\r\n" + resources.getString(R.string.msg_delete_group));
                dlg.show(fm, "delete_dialog");
            }

        }
    }
    /**
     * Inner class so it can reach the activity's fragment manager, onMenuAction and
     * selectedPosition. getCount dereferences groups, so setGroups must run before the adapter is
     * attached.
     */
    public class GroupAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<HistoryEntry> groups;
        public void setGroups(ArrayList<HistoryEntry> groups){
            this.groups = groups;
        }
        public GroupAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return groups.size();
        }
        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The id is just the position, so a row's id changes whenever the list is reordered.
            return position;
        }
        /**
         * Caches a row's views and records the position and entry it currently shows. It is set as
         * the tag of both the row and its menu button so showMenu can read it back.
         */
        private class ViewHolder {
            private TextView title;
            private ImageButton menuButton;
            private int position;
            private HistoryEntry group;
        }
        /**
         * Forwards the chosen menu label to the activity after the same tag check used by the
         * other result handlers.
         */
        private void onMenuResult(String tag, String requestKey, Bundle result){
            if (!requestKey.equals(tag)){
                return;
            }
            String action = result.getString("value");
            onMenuAction(action);

        }
        /**
         * The holder comes from the button's tag, so selectedPosition reflects the row's latest
         * binding in getView. It is set only when the menu is not already open.
         */
        private void showMenu(View view){
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("menu_dialog") == null) {
                fm.setFragmentResultListener("menu_dialog", (GroupSettingActivity) GroupSettingActivity.this, (requestKey, result) -> onMenuResult("menu_dialog", requestKey, result));
                ViewHolder holder = (ViewHolder) view.getTag();
                selectedPosition = holder.position;
                // Menu order is Edit, Copy, Delete; these strings are the ones onMenuAction
                // compares against.
                ArrayList data = new ArrayList();
                data.add(resources.getString(R.string.edit));
                data.add(resources.getString(R.string.copy));
                data.add(resources.getString(R.string.delete));
                ListDialogFragment dlg = ListDialogFragment.newInstance(holder.group.name, data);
                dlg.show(fm, "menu_dialog");
            }
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final HistoryEntry group = groups.get(position);

            // A row is inflated and its button listener attached only when no recycled view is
            // offered. Otherwise the cached holder is reused and its fields are rebound below.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_group, parent,	false);

                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.txtItem);
                holder.menuButton = convertView.findViewById(R.id.btnMenu);
                holder.menuButton.setClickable(true);
                holder.menuButton.setTag(holder);
                holder.menuButton.setOnClickListener(view->showMenu(view));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(group.name);
            holder.position = position;
            holder.group = group;
            // Hide the row that is currently being dragged
            if (dragging && listView.getPositionFrom() == position){
                holder.title.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.GONE);
            }else{
                holder.title.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
    /**
     * Writes each group's list index into sortOrder and updates every row. After this, they run 0
     * to n-1 without gaps.
     */
    public void saveOrder(){
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(this)){

            try(SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                for (int i = 0; i < groups.size(); i++){
                    HistoryEntry entry = groups.get(i);
                    entry.sortOrder = i;
                    CounterDatabase.updateGroup(db, entry);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the list so getView hides the row at the drag's start position.
     */
    @Override
    public void onDragStarted (int position){
        dragging = true;

        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDragDropped (int positionFrom, int positionTo){
        // Cleared before saveOrder refreshes the adapter so the dropped row becomes visible again.
        dragging = false;
        if (positionFrom != positionTo) {
            HistoryEntry lastItem = groups.get(positionFrom);
            // Remove then insert at the target, e.g. [A,B,C] from 0 to 2 becomes [B,C] then
            // [B,C,A]. saveOrder then persists the new order even when nothing moved.
            groups.remove(positionFrom);
            groups.add(positionTo, lastItem);
        }
        saveOrder();
    }
    @Override
    public int onItemMoved (int positionFrom, int positionTo){
        // Moves the item in memory only and returns where it now sits, which is positionTo after a
        // move or positionFrom when the positions are equal.
        int newPosistion = positionFrom;
        Log.d("GroupSettingActivity", "positionFrom=" + positionFrom + "positionTo=" + positionTo);
        if (positionFrom != positionTo){
            HistoryEntry lastItem = groups.get(positionFrom);
            groups.remove(positionFrom);
            groups.add(positionTo, lastItem);
            adapter.notifyDataSetChanged();
            newPosistion = positionTo;
        }
        return newPosistion;
    }


    public void onClickAdd(View view)
    {
        FragmentManager fm = getSupportFragmentManager();
        // Opens an empty name dialog; its result goes to onGroupAdded, which inserts the row.
        if (fm.findFragmentByTag("group_input_dialog") == null){
            fm.setFragmentResultListener("group_input_dialog", (GroupSettingActivity) GroupSettingActivity.this, (requestKey, result)->onGroupAdded("group_input_dialog", requestKey, result));
            TextInputDialogFragment dlg = TextInputDialogFragment.newInstance(resources.getString(R.string.group_name), 50, "");
            dlg.show(fm, "group_input_dialog");
        }
    }
    public void onClickBack(View view)
    {

        // Cancelling returns no group; the back callback below does the same.
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Cached before initViews and loadGroups because the dialogs and menu labels all read
        // strings through it.
        resources = getResources();
        initViews();
        loadGroups();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
