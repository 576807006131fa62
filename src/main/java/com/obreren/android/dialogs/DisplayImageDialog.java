package com.obreren.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.client.utils.LuluImageLoader;

import java.io.File;

public class DisplayImageDialog extends DialogFragment {
    private static final String ARG_PATH = "path";
    private String mPath;


    /**
     * Creates a new DisplayImageDialog instance that shows the image at the given path.
     * @param path - the path can be absolute file path or url
     */
    public static DisplayImageDialog getInstance(String path) {
        // The path is kept in the fragment arguments so it survives recreation. onCreateDialog
        // calls contains() on it, so it must not be null.
        DisplayImageDialog dialog = new DisplayImageDialog();
        dialog.mPath = path;
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPath = getArguments().getString(ARG_PATH);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_display_image, null);
        ImageView theImage = (ImageView) dialogView.findViewById(R.id.image);

        // Any tap on the image area dismisses the dialog. Together with setCanceledOnTouchOutside,
        // a tap anywhere closes it.
        dialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown first, so its own layout is in place. The image view is then added
        // on top of it and fills the window.
        dialog.show();
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // load the image at the screen dimensions
        DisplayMetrics metrics = DroidUtils.getDefaultDisplayMetrics(getActivity());

        // Any path containing "http" anywhere, including "https" URLs, is loaded as a URL.
        // Everything else is treated as a local file path.
        if (mPath.contains("http")) {
            LuluImageLoader.INSTANCE.load(mPath, metrics.widthPixels, metrics.heightPixels,
                    theImage);
        } else {
            LuluImageLoader.INSTANCE.load(new File(mPath), metrics.widthPixels, metrics.heightPixels,
                    theImage);
        }

        return dialog;
    }
}
