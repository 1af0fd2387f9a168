/*
 * Shows a help dialog with a swipeable pager of images, a row of dot indicators and an explanation
 * text for the current page. initData fills two parallel arrays: image drawables for the adapter
 * and explanation strings. It must run before initUi, which hands the images to
 * HelpSlideshowAdapter. setImagePagerUi builds one dot per adapter page and marks the first one.
 * The page-change listener then moves the marked dot and swaps the explanation. The OK button only
 * dismisses.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.HelpSlideshowAdapter;
import com.selroren.raksaclaim2.misc.NestedViewPager;

public class HelpWithImageDialog extends DialogFragment {
    /**
     * Static, so shared by all instances; written in newInstance and again from the arguments in
     * onCreateDialog.
     */
    private static String mType;
    /**
     * Parallel arrays indexed by page: entry i holds the image and the explanation for page i.
     */
    private int[] imageSliderId, helpExplanationId;
    private TextView tvHeader, tvExplanation;
    private LinearLayout llDotHolder;
    private ImageView[] slideshowDot;
    /**
     * Number of dots, taken from the adapter's page count; onPageSelected loops over this many.
     */
    private int dotCount;
    private Button btnOk;
    private HelpSlideshowAdapter slideshowAdapter;
    private NestedViewPager vpSlideShow;
    private AlertDialog.Builder builder;

    public static HelpWithImageDialog newInstance(String type) {
        mType = type;
        HelpWithImageDialog dialog = new HelpWithImageDialog();
        Bundle args = new Bundle();
        args.putString("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mType = getArguments().getString("type");
        }
        initData();
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initData() {
        // Order must match helpExplanationId entry for entry, since both arrays are read with the
        // same page index.
        imageSliderId = new int[]{
                R.drawable.pop_one_tap,
                R.drawable.pop_hold_tap
        };

        helpExplanationId = new int[]{
                R.string.tap_once_to_open_detail_policy,
                R.string.tap_and_hold_to_delete_policy
        };
    }

    private void initUi() {
        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.view_dialog_help_with_image,
                null
        );

        btnOk = layout.findViewById(R.id.btnDlgHelpOk);
        tvHeader = layout.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvExplanation = layout.findViewById(R.id.tvDlgHelpExplanation);
        vpSlideShow = layout.findViewById(R.id.vpHelpSlideShow);
        llDotHolder = layout.findViewById(R.id.llHelpImageSlideshowDotHolder);

        tvHeader.setText(getString(R.string.help));

        slideshowAdapter = new HelpSlideshowAdapter(getContext(), imageSliderId);
        vpSlideShow.setAdapter(slideshowAdapter);
        setImagePagerUi();

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(layout);
    }

    private void initCntrl() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        vpSlideShow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Resets every dot before marking the selected one, so only one is highlighted.
                // For example, moving to page 1 clears dot 0 and marks dot 1.
                for (int j = 0 ; j < dotCount ; j++) {
                    slideshowDot[j].setImageDrawable(getResources().getDrawable(R.drawable.view_dot_unselected));
                }
                slideshowDot[i].setImageDrawable(getResources().getDrawable(R.drawable.view_dot_selected));

                // The page index also picks the explanation, so helpExplanationId needs an entry
                // for every page the adapter reports.
                tvExplanation.setText(getText(helpExplanationId[i]));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setImagePagerUi() {
        // The dot count follows the adapter rather than the array length, which keeps the dots in
        // step with the pages it reports.
        dotCount = slideshowAdapter.getCount();
        slideshowDot = new ImageView[dotCount];

        for (int i = 0 ; i < dotCount ; i++) {
            slideshowDot[i] = new ImageView(getContext());
            slideshowDot[i].setImageDrawable(getResources().getDrawable(R.drawable.view_dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so each dot gets 4 px on each side, 8 px between
            // neighbours, whatever the screen density.
            params.setMargins(4, 0, 4, 0);
            llDotHolder.addView(slideshowDot[i], params);
        }
        // Marks the first dot because the pager opens on page 0; this needs at least one page.
        slideshowDot[0].setImageDrawable(getResources().getDrawable(R.drawable.view_dot_selected));
    }
}
