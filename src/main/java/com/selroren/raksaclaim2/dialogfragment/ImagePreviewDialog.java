/*
 * Shows a captured or stored picture in a custom alert dialog and lets the host activity ask to
 * retake it. newInstance packs title, path, mode and image type into arguments; onCreateDialog
 * restores them, then initUi inflates the layout and loads the image, and initCntrl wires the
 * buttons. In "history" mode the path is loaded through Picasso with a spinner and the retake
 * button is hidden; otherwise the local file is decoded to the preview's measured width once
 * layout has run. Retake passes the image type and path back through DialogCallback, which the
 * host Context must implement.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.camera.CameraImageRetriever;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class ImagePreviewDialog extends DialogFragment {

    /**
     * Set by newInstance and set again by onCreateDialog from the arguments; the click listeners
     * read them when clicked, not when they are created.
     */
    private static String mTitle;
    private static String mFileDirectory;
    private static String mType;
    private static int mImageType;

    private DialogCallback callback;
    private AlertDialog.Builder builder;

    private Button btnRetake, btnCancel;
    private TextView tvHeader;
    private ImageView ivPicturePreview;
    private ProgressBar pbLoading;

    /**
     * Measured size of the preview, recorded on its first pre-draw pass; both are 0 until then.
     */
    private int ivWidth, ivHeight;

    /**
     * Arguments are kept in static fields, so each call replaces them for every instance of this
     * class, including one already showing. They are also kept in the fragment's arguments, which
     * onCreateDialog reads back, so a restored dialog has them.
     */
    public static ImagePreviewDialog newInstance(String _title, String _fileDirectory, String _type, int _image_type) {
        mTitle = _title;
        mFileDirectory = _fileDirectory;
        mType = _type;
        mImageType = _image_type;

        ImagePreviewDialog dialog = new ImagePreviewDialog();
        Bundle args = new Bundle();
        args.putString("title", _title);
        args.putString("fileDirectory", _fileDirectory);
        args.putString("type", _type);
        args.putInt("imageType", _image_type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException unless the host Context implements DialogCallback.
        callback = (DialogCallback) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Without arguments, the static values from the last newInstance call stay in use.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mFileDirectory = getArguments().getString("fileDirectory");
            mType = getArguments().getString("type");
            mImageType = getArguments().getInt("imageType");
        }

        // initUi must run first: it finds the buttons that initCntrl wires and creates the builder
        // returned below.
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        // Inflated with a null parent because the AlertDialog will own the view and no container
        // exists yet.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_picute_preview, null);

        btnRetake = view.findViewById(R.id.btnDlgPicPreviewRetake);
        btnCancel = view.findViewById(R.id.btnDlgPicPreviewCancel);
        tvHeader = view.findViewById(R.id.tvDialogFramgneGeneralTitle);

        ivPicturePreview = view.findViewById(R.id.ivDlgPicPreviewPicture);
        pbLoading = view.findViewById(R.id.pbDlgPicPreviewLoading);

        tvHeader.setText(mTitle);

        // Measured width and height are 0 until layout has run, so they are read in the first
        // pre-draw pass.
        ivPicturePreview.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after the first run so it doesn't fire forever
                        ivPicturePreview.getViewTreeObserver().removeOnPreDrawListener(this);

                        ivWidth = ivPicturePreview.getMeasuredWidth();
                        ivHeight = ivPicturePreview.getMeasuredHeight();

                        Log.d("Preview Dialog", "iv_width: " + ivWidth);

                        return true;
                    }
                });

        // History entries are shown read-only: no retake, and the cancel button becomes Close.
        if (mType.equals("history")) {
            pbLoading.setVisibility(View.VISIBLE);
            btnRetake.setVisibility(View.GONE);
            btnCancel.setText(R.string.close);

            // The path string goes straight to Picasso.load; on failure the error drawable is
            // shown, and both outcomes hide the spinner.
            Picasso.with(getContext())
                    .load(mFileDirectory)
                    .error(R.drawable.image_no_show)
                    .into(ivPicturePreview, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbLoading.setVisibility(View.GONE);
                        }
                    });
        } else {
            final File file = new File(mFileDirectory);
            // Decoding waits for the first pre-draw so getMeasuredWidth returns the real width
            // instead of 0. An IOException leaves the preview empty and only prints the trace.
            ivPicturePreview.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ivPicturePreview.getViewTreeObserver().removeOnPreDrawListener(this);
                            try {
                                Bitmap bitmapPicture = CameraImageRetriever.getBitmap(getContext(), Uri.fromFile(file), ivPicturePreview.getMeasuredWidth());
                                ivPicturePreview.setImageBitmap(bitmapPicture);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
        }

        // Kept in a field because onCreateDialog calls create on it after initCntrl has run.
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl() {
        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here; closing it after a retake is left to the host.
                callback.retakePicture(mImageType, mFileDirectory);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Implemented by the hosting activity; receives the image type and path as the static fields
     * hold them at click time.
     */
    public interface DialogCallback {
        void retakePicture(int _imageType, String _fileDirectory);
    }
}
