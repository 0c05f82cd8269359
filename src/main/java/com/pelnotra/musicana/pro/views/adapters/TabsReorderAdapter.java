/*
 * Shows the app's tabs as rows that can be dragged into a new order, each with a switch that
 * enables the tab and a check box that marks it as home. The adapter edits the caller's model list
 * in place, and getTabList hands that same list back. Pressing a row's handle asks the drag
 * listener to start a drag, and the move and drop callbacks then reorder the list. The static
 * lastChecked and lastCheckedPos track the one home box, so ticking another box clears the old
 * one. The static isChanged is set by drops and by switch or home changes and is never cleared
 * here.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.OnStartDragListenerTabReorder;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;

public class TabsReorderAdapter extends RecyclerView.Adapter<TabsReorderAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Told when a row's handle is pressed, so that a drag of that row can begin.
     */
    OnStartDragListenerTabReorder onStartDragListener;
    /**
     * The constructor replaces this initial list with the caller's, so every move and toggle
     * changes the caller's own list.
     */
    ArrayList<TabsReorderModel> tabsOrderList = new ArrayList<>();
    /**
     * Static, so it is shared by every adapter instance and keeps its value after this adapter is
     * gone.
     */
    public static boolean isChanged = false;
    private int selectedPosi = 0;
    /**
     * The home box and its list index; ticking a new home box unchecks lastChecked and clears home
     * on the model at lastCheckedPos.
     */
    static int  lastCheckedPos = 0;
    static CheckBox lastChecked = null;
    private StorageUtil storageUtil;

    private Context context;

    public TabsReorderAdapter(ArrayList<TabsReorderModel> tabsOrderList, Context context, OnStartDragListenerTabReorder onStartDragListener) {
        this.tabsOrderList = tabsOrderList;
        this.context = context;
        this.onStartDragListener = onStartDragListener;
        storageUtil = new StorageUtil(context);
    }

    /**
     * Swipe dismissal does nothing, so no row can be removed from the list.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onDrop() {
        // A finished drag may have changed the order, so the list is marked as changed.
        isChanged = true;
    }



    @Override
    public int getItemCount() {
        return tabsOrderList.size();
    }

    /**
     * Returns the same list the adapter edits, not a copy.
     */
    public ArrayList<TabsReorderModel> getTabList() {
        return tabsOrderList;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder( @NonNull final ViewHolder holder, final int position) {
        final TabsReorderModel model = tabsOrderList.get(position);
        holder.tabName.setText(model.getTabName());

        holder.dragIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a touch-down on the handle starts a drag; returning false leaves the event
                // to other handlers.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder, model);
                }
                return false;
            }
        });

        // A recycled holder still has the listeners of the row it showed before; they are dropped
        // so that setting the boxes here is no user change.
        holder.isHomeIV.setOnCheckedChangeListener(null);
        holder.disableTabSwitch.setOnCheckedChangeListener(null);
        // Bound with no listeners attached, so this and the next setChecked leave isChanged
        // untouched.
        holder.isHomeIV.setChecked(model.getHome());

        holder.disableTabSwitch.setChecked(model.getChecked());

        // Rebuilds the home tracking when a row is bound. A stored home tab of -1 makes row 0 the
        // candidate; otherwise the stored index is. Example: getHomeTab() is 2, and row 2 is bound
        // with its model home, so lastCheckedPos becomes 2 and lastChecked that row's box.
        if (storageUtil.getHomeTab() == -1) {
            if (position == 0) {
                if (tabsOrderList.get(0).getHome() && holder.isHomeIV.isChecked()) {
                    lastCheckedPos = 0;
                    lastChecked = holder.isHomeIV;
                }
            }
        } else if (position == storageUtil.getHomeTab()) {
            if ( tabsOrderList.get(storageUtil.getHomeTab()).getHome() && holder.isHomeIV.isChecked()) {
                lastCheckedPos = storageUtil.getHomeTab();
                lastChecked = holder.isHomeIV;
            }
        }

        holder.isHomeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, as a drag moves rows without binding them again.
                int adapterPosition = holder.getAdapterPosition();
                // The box has already toggled when onClick runs. On a disabled tab it is forced
                // back off, so a disabled tab never becomes home.
                if (!tabsOrderList.get(adapterPosition).getChecked()) {
                    holder.isHomeIV.setChecked(false);
                    return;
                }

                CheckBox checkBox = (CheckBox) view;
                int clickedPos = adapterPosition;

                // Example: home is row 1 and row 3 is ticked, so row 1's box and model lose home
                // and lastCheckedPos becomes 3. Unticking the home box leaves no home at all.
                if(checkBox.isChecked()){
                    if(lastChecked != null){
                        // This fires that box's change listener, which sets isChanged if its tab
                        // is enabled.
                        lastChecked.setChecked(false);
                        tabsOrderList.get(lastCheckedPos).setHome(false);
                    }

                    lastChecked = checkBox;
                    lastCheckedPos = clickedPos;
                }else
                    lastChecked = null;

                tabsOrderList.get(clickedPos).setHome(checkBox.isChecked());
            }
        });

        holder.isHomeIV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int adapterPosition = holder.getAdapterPosition();
                // Changes on a disabled tab are ignored, so the revert at the click does not count
                // as a change.
                if (!tabsOrderList.get(adapterPosition).getChecked()) {
                    return;
                }
                isChanged = true;
            }
        });

        holder.disableTabSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // A home tab cannot be disabled, so its switch snaps back on; otherwise the
                // model's enabled flag flips and the switch is set to match.
                if (tabsOrderList.get(adapterPosition).getHome()) {
                    holder.disableTabSwitch.setChecked(true);
                    tabsOrderList.get(adapterPosition).setChecked(true);
                } else if (tabsOrderList.get(adapterPosition).getChecked()) {
                    holder.disableTabSwitch.setChecked(false);
                    tabsOrderList.get(adapterPosition).setChecked(false);
                } else {
                    holder.disableTabSwitch.setChecked(true);
                    tabsOrderList.get(adapterPosition).setChecked(true);
                }
            }
        });

        holder.disableTabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for every switch change, including the snap-back on a home tab.
                isChanged = true;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout parameters; the RecyclerView attaches the view itself,
        // hence false.
        View view = LayoutInflater.from(context).inflate(R.layout.row_tabs_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves one row by swapping neighbours, which keeps the others in order. Example: from 1
        // to 3 swaps (1,2) then (2,3), and rows 2 and 3 shift up to 1 and 2. Out-of-range indices
        // move nothing but still return true.
        if (fromPosition < tabsOrderList.size() && toPosition < tabsOrderList.size()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(tabsOrderList, i , i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(tabsOrderList, i , i - 1);
                }
            }
            // The home row's index follows the move.
            for (int i = 0; i < tabsOrderList.size(); i++) {
                // If several models were marked home, the last one found wins.
                if (tabsOrderList.get(i).getHome()) lastCheckedPos = i;
            }
            // Moved rows are not bound again, which is why the listeners read getAdapterPosition.
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * Holds the row's four views, found once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tabName;
        ImageView dragIV;
        Switch disableTabSwitch;
        CheckBox isHomeIV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tabName = itemView.findViewById(R.id.tabName);
            dragIV = itemView.findViewById(R.id.dragIV);
            disableTabSwitch = itemView.findViewById(R.id.disableTabSwitch);
            isHomeIV = itemView.findViewById(R.id.isHomeIV);
        }
    }
}
