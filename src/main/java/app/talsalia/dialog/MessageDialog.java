/*
 * Builds one AlertDialog, with the dialog theme, whose whole content is the inflated HeaderBinding
 * layout. Its chainable setters write straight into the bound views. Because the dialog is created
 * once in the constructor and the setters touch the views directly, text and listeners can be set
 * before or after show(). The close button dismisses the dialog until a caller replaces its
 * listener.
 */
package app.talsalia.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.binding.HeaderBinding;
import app.base.StyleIds;

public class MessageDialog {
    private AlertDialog dialog;
    private HeaderBinding binding;

    ImageView iconView;
    TextView titleView;
    TextView messageView;
    Button closeButton;
    Button positiveButton;

    public MessageDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.DIALOG_THEME);

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = HeaderBinding.inflate(inflater);
        LinearLayout layout = binding.getRoot();

        titleView = binding.subtitleText; // title text view
        positiveButton = binding.firstButton; // positive button
        messageView = binding.titleText; // message text view
        closeButton = binding.secondButton; // close button
        iconView = binding.iconImage;

        builder.setView(layout);
        dialog = builder.create();

        // The default goes through the public setter, so any later setCloseListener call replaces
        // it, and the close button then dismisses only if the new listener does.
        setCloseListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * No default listener exists for this button, and a click here closes the dialog only if the
     * given listener calls dismiss().
     */
    public MessageDialog setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * GONE also removes the button's space from the layout, which INVISIBLE would keep.
     */
    public MessageDialog setCloseVisible(boolean isVisible) {
        if (isVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        return this;
    }

    public MessageDialog setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        return this;
    }
    
    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MessageDialog show() {
        dialog.show();
        return this;
    }
}
