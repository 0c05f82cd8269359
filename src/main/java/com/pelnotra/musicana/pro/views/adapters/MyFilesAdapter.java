/*
 * Lists folder entries in a RecyclerView, showing each entry's name and path in a row_myfiles row
 * and forwarding taps to the listener given at construction. Every row uses one holder type, so
 * onBindViewHolder casts without checking. Binding fills the two text views and then sets a click
 * handler that reports the folder model with the row's layout position.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.FolderModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class MyFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Overwritten by the constructor argument; a null list yields zero rows through getItemCount.
     */
    private ArrayList<FolderModel> FilesAndFolderList= new ArrayList<FolderModel>();
    private Context context;
    private MyFilesItemClickListener listener;

    public MyFilesAdapter(Context context, ArrayList<FolderModel> folderModels, MyFilesItemClickListener listener)
    {
        this.context =context;
        this.listener =listener;
        this.FilesAndFolderList = folderModels;
    }

    @Override
    public int getItemCount() {
        return FilesAndFolderList==null?0:FilesAndFolderList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions passed here are always below getItemCount, so the list is non-null and the
        // lookup stays in range.
        FolderModel folderModel = FilesAndFolderList.get(position);
        ((FolderViewHolder)holder).SetFolderName(folderModel);
        ((FolderViewHolder)holder).bindFolder(folderModel,listener);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_myfiles, viewGroup, false);
        return new FolderViewHolder(view);
    }

    public interface MyFilesItemClickListener {
        void folderonclicklistener(FolderModel folder, int position);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView folderName;
        private TextView folder_path;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.rowtext);
            folder_path = itemView.findViewById(R.id.folder_path);
        }

        public void SetFolderName(FolderModel folderModel) {
            folderName.setText(folderModel.getFolderName());
            folder_path.setText(folderModel.getFolderPath());
        }

        public void bindFolder(FolderModel folderModel, MyFilesItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is evaluated at tap time, so a row that has moved reports
                    // its current position alongside the model bound to it.
                    listener.folderonclicklistener(folderModel, getLayoutPosition());
                }
            });
        }
    }

}
