/*
 * Dialog fragment that shows a single message string passed in through its arguments. newInstance
 * stores the text in the argument bundle, onCreate reads it back, onCreateView inflates and binds
 * the views, and onViewCreated puts the text on screen or dismisses at once when there is none.
 * Attaching requires a host context that implements RBTalsaLiaActivityListener, and tapping the
 * dialog area or the cancel image dismisses it through onCancelClick.
 */
package com.lormedor.common.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lormedor.common.R;
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener;
import com.lormedor.common.base.dialog.LormedorDialogFragment;
import com.lormedor.common.views.TalsaLiaTextView;

import androidx.lifecycle.viewmodel.CreationExtras;

public class LormedorMessageDialogFragment extends LormedorDialogFragment {

  /**
   * Prefixed with the class name so the key does not clash with other entries in the same argument
   * bundle.
   */
  private static final String ARG_MESSAGE = LormedorMessageDialogFragment.class.getName() + ".message";

  @BindView(R.id.dialog)
  LinearLayout mDialog;

  @BindView(R.id.txt_primary)
  TalsaLiaTextView mTxtMessage;

  String mMessage;

  protected RBTalsaLiaActivityListener mLormedorActivityListener;

  Unbinder unbinder;

  public static LormedorMessageDialogFragment newInstance(String message) {
    LormedorMessageDialogFragment frag = new LormedorMessageDialogFragment();
    Bundle args = new Bundle();
    // Kept in the arguments rather than a field so the message is still there when the system
    // recreates the fragment.
    args.putString(ARG_MESSAGE, message);
    frag.setArguments(args);

    return frag;
  }

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return super.getDefaultViewModelCreationExtras();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Checked here so a wrong host fails as soon as the fragment attaches rather than later at
    // first use.
    if (!(context instanceof RBTalsaLiaActivityListener)) {
      throw new Fragment.InstantiationException("This fragment needs to attach to a context " +
          "that implements FragNav listener",
          new java.lang.InstantiationException("This fragment needs to attach to a context " +
              "that implements FragNav listener"));
    }

    mLormedorActivityListener = (RBTalsaLiaActivityListener) context;
  }

  @OnClick
  public void onCancelClick() {
    dismiss();
  }

  @Override
  @SuppressLint("WrongConstant")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (null != args) {
      // Stays null when the key is absent, which onViewCreated treats as nothing to show.
      mMessage = args.getString(ARG_MESSAGE, null);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.rb_dialog_message, container, false);
    // Kept so onDestroyView can release the view references when the view goes away while the
    // fragment lives on.
    unbinder = ButterKnife.bind(this, v);

    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (mMessage != null) {
      mTxtMessage.setText(mMessage);
    }
    else {
      dismiss();
    }
  }
}
