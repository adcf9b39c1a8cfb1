/*
 * Shows one message in a dialog fragment. newInstance stores the text in the arguments, onCreate
 * reads it back, and onViewCreated either puts it in the text view or dismisses the dialog when
 * there is none. The host context must implement TalsaliaActivityListener, which onAttach checks.
 * Both clickable views only dismiss.
 */
package app.talsalia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lormedor.common.base.dialog.LormedorDialogFragment;
import app.ui.binding.ItemBinding;
import com.lormedor.common.base.activity.TalsaliaActivityListener;

public class MessageDialogFragment extends LormedorDialogFragment {
    String message;

    protected TalsaliaActivityListener listener;

    private ItemBinding binding;

    private void onPositiveClicked(View view) {
        dismiss();
    }

    private void onNegativeClicked(View view) {
        dismiss();
    }

    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();

        // onCreate reads back the same key string, so changing one without the other leaves
        // message null and the dialog dismisses itself.
        args.putString("com.lormedor.common.dialogs.LormedorMessageDialogFragment.message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement TalsaliaActivityListener fails at once with an
        // exception.
        if (context instanceof TalsaliaActivityListener) {
            this.listener = (TalsaliaActivityListener) context;
        } else {
            throw new Fragment.InstantiationException("This fragment needs to attach to a context that implements FragNav listener", new java.lang.InstantiationException("This fragment needs to attach to a context that implements FragNav listener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();

        // Arguments are null only when setArguments was never called, for example when newInstance
        // was bypassed; message then stays null.
        if (arguments != null) {
            message = arguments.getString("com.lormedor.common.dialogs.LormedorMessageDialogFragment.message", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ItemBinding.inflate(inflater, container, false);

        binding.iconImage.setOnClickListener(this::onPositiveClicked);
        binding.contentLayout.setOnClickListener(this::onNegativeClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view can be destroyed while the fragment lives on, so the binding is dropped here
        // and is valid only between onCreateView and onDestroyView.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null message, from missing arguments or newInstance(null), closes the dialog as soon
        // as its view exists.
        if (this.message != null) {
            binding.textView.setText(message);
        } else {
            this.dismiss();
        }
    }
}
