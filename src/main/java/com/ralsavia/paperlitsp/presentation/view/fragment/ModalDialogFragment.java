package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.support.CompatUtils;

/**
 * Modal dialog fragment that cannot be cancelled by touching outside.
 * <p>
 * Uses different styles for tablet and handset.
 */
public abstract class ModalDialogFragment extends BaseDialogFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set in onCreate, before onCreateDialog runs, for setStyle to take
        // effect.
        super.onCreate(savedInstanceState);
        setupStyle();
    }

    private void setupStyle() {
        Resources res = getResources();
        // Phones get a frameless dialog and tablets a normal framed one, while both share the same
        // theme.
        final int style = (res.getBoolean(R.bool.is_phone))
                ? STYLE_NO_FRAME
                : STYLE_NORMAL;
        final int theme = R.style.modalSizeVariableFragmentStyle;
        setStyle(style, theme);
    }


    @Override
    public Dialog getDialog() {
        Dialog dialog = super.getDialog();
        // Called on every getDialog access; the no-title feature is requested again each time on
        // phones. super.getDialog() may be null before the dialog exists.
        if (getResources().getBoolean(R.bool.is_phone)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated, so the animation is set before the dialog is shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Resources res = getResources();
        // The rounded background is applied only on tablets, while phones keep the frameless
        // style.
        if (!res.getBoolean(R.bool.is_phone)) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.generic_fragment_dialog_rounded);
            }
        }
        // Touching outside never dismisses the dialog; the back press still goes through
        // onDialogBackPressed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Tints the image button with the given color and attaches the click listener.
     *
     * @param iconButton the image button to tint.
     * @param colorRes   the color resource used as color filter.
     * @param listener   the click listener to attach to the image button.
     */
    protected void bindIconClick(ImageView iconButton, int colorRes, View.OnClickListener listener) {
        applyIconTint(iconButton, colorRes);
        iconButton.setOnClickListener(listener);
    }

    protected void applyIconTint(ImageView iconButton, int colorRes) {
        // The color resource is resolved into a color value before it is applied as a filter.
        int color = CompatUtils.getColor(getContext(), colorRes);
        iconButton.setColorFilter(color);
    }

}
