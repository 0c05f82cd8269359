package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.thisisdjmcee.player.pro.R;

/**
 * Handles the choice made in the long-press menu. Index 0 opens the rename dialog and index 1 the
 * delete confirmation, matching the order of the options array.
 */
class PlaylistsAdapter$2$1 implements DialogInterface.OnClickListener {
    final PlaylistsAdapter$2 longClickListener;

    PlaylistsAdapter$2$1(PlaylistsAdapter$2 longClickListener) {
        this.longClickListener = longClickListener;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other index falls through and only closes the menu.
        switch (which) {
            case 0: {

                LayoutInflater content3 = LayoutInflater.from(longClickListener.adapter.pContext);
                // The layout is inflated with a null parent because the dialog supplies the
                // window. Layout params from the XML root are therefore not applied.
                View view = content3.inflate(R.layout.playlist_name_input_dialogbox, null);
                AlertDialog.Builder userInputAlertDialog = new AlertDialog.Builder(longClickListener.adapter.pContext);
                userInputAlertDialog.setView(view);
                final EditText editText = (EditText) view.findViewById(R.id.userInputDialog);
                ImageView okButton = (ImageView) view.findViewById(R.id.okImageButton);
                ImageView cancelButton = (ImageView) view.findViewById(R.id.cancelImageButton);
                okButton.setOnClickListener(new PlaylistsAdapter$2$1$1(this, editText));

                cancelButton.setOnClickListener(new PlaylistsAdapter$2$1$2(this));
                // The dialog is stored on the adapter so the OK and cancel listeners can dismiss
                // this same dialog later.
                longClickListener.adapter.alertDialogAndroid = userInputAlertDialog.create();
                longClickListener.adapter.alertDialogAndroid.getWindow().getAttributes().gravity = Gravity.CENTER;
                longClickListener.adapter.alertDialogAndroid.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
                longClickListener.adapter.alertDialogAndroid.show();
                // Keeps the keyboard visible for typing the name, and pans the window instead of
                // resizing it.
                longClickListener.adapter.alertDialogAndroid.getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                break;
            }

            case 1: {

                AlertDialog.Builder builder = new AlertDialog.Builder(longClickListener.adapter.pContext);
                LayoutInflater inflater = LayoutInflater.from(longClickListener.adapter.pContext);
                View dialogView = inflater.inflate(R.layout.deletedialog, null);
                ImageView deletePlaylist = (ImageView) dialogView.findViewById(R.id.delete);
                ImageView cancelXml2 = (ImageView) dialogView.findViewById(R.id.cancel);
                TextView textView = (TextView) dialogView.findViewById(R.id.deleteQuestion);
                // R.string.Delete takes the playlist name as its format argument to build the
                // question.
                textView.setText(longClickListener.adapter.pContext.getResources().getString(R.string.Delete, longClickListener.model.getPlaylistTypes()));
                builder.setView(dialogView);
                // The dialog is kept on the adapter so the delete and cancel listeners can close
                // it.
                longClickListener.adapter.deleteSong = builder.create();
                // A fully transparent background lets the custom layout draw its own edges.
                longClickListener.adapter.deleteSong.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                longClickListener.adapter.deleteSong.show();
                deletePlaylist.setOnClickListener(new PlaylistsAdapter$2$1$3(this));

                cancelXml2.setOnClickListener(new PlaylistsAdapter$2$1$4(this));
                break;
            }
        }
        // Closes only the menu itself. The rename or delete dialog opened above stays up.
        dialog.dismiss();
    }
}
