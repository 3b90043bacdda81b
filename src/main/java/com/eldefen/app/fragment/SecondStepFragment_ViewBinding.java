/*
 * Connects SecondStepFragment's form fields to the views of an inflated layout and later releases
 * them. The constructor runs once per created view: it looks up each id in source, checks its
 * class and assigns it to the fragment field. unbind sets each of those fields back to null and
 * detaches the binding from the fragment. It may run only once per binding.
 */
package com.eldefen.app.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.eldefen.app.R;

/**
 * Binds the form of the second insertion step; every id must be in second_step_fragment with the
 * field's view class, or binding throws when the view is created.
 */
public class SecondStepFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null marks a binding that is already cleared.
   */
  private SecondStepFragment target;

  @UiThread
  public SecondStepFragment_ViewBinding(SecondStepFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another class. The quoted field
    // text only goes into that exception's message.
    target.mLogoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mLogoImage'", ImageView.class);
    target.mModalitaCard = Utils.findRequiredViewAsType(source, R.id.modalita_container, "field 'mModalitaCard'", CardView.class);
    target.mDalleAlleView = Utils.findRequiredViewAsType(source, R.id.dallealle_view, "field 'mDalleAlleView'", LinearLayout.class);
    target.mDataCard = Utils.findRequiredViewAsType(source, R.id.data_container, "field 'mDataCard'", CardView.class);
    target.mNoteCard = Utils.findRequiredViewAsType(source, R.id.nota_container, "field 'mNoteCard'", CardView.class);
    target.mTimbraturaCard = Utils.findRequiredViewAsType(source, R.id.timbratura_container, "field 'mTimbraturaCard'", CardView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'mDescriptionText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    // Field names and ids differ here: fromDate1 and toDate1 take data_inizio and data_fine, and
    // only the id decides which view is bound.
    target.fromDate1 = Utils.findRequiredViewAsType(source, R.id.data_inizio, "field 'fromDate1'", EditText.class);
    target.toDate1 = Utils.findRequiredViewAsType(source, R.id.data_fine, "field 'toDate1'", EditText.class);
    // The field named checkbox is bound as a SwitchCompat, so the layout view must be that class
    // or a subclass.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkbox'", SwitchCompat.class);
    // Three separate MaterialSpinner views; swapping any two ids would bind the wrong list without
    // an error.
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", MaterialSpinner.class);
    target.mSpinnerVerso = Utils.findRequiredViewAsType(source, R.id.spinner_verso, "field 'mSpinnerVerso'", MaterialSpinner.class);
    target.mSpinnerDurata = Utils.findRequiredViewAsType(source, R.id.spinner_durata, "field 'mSpinnerDurata'", MaterialSpinner.class);
    target.mDurataView = Utils.findRequiredViewAsType(source, R.id.durata_view, "field 'mDurataView'", LinearLayout.class);
    target.mDurataText = Utils.findRequiredViewAsType(source, R.id.durata_text, "field 'mDurataText'", EditText.class);
    target.mDalle = Utils.findRequiredViewAsType(source, R.id.dalle, "field 'mDalle'", EditText.class);
    target.mAlle = Utils.findRequiredViewAsType(source, R.id.alle, "field 'mAlle'", EditText.class);
    target.mNotaText = Utils.findRequiredViewAsType(source, R.id.nota, "field 'mNotaText'", EditText.class);
    target.mDataTimbratura = Utils.findRequiredViewAsType(source, R.id.data_timbratura, "field 'mDataTimbratura'", EditText.class);
    target.mDalleTimbratura = Utils.findRequiredViewAsType(source, R.id.dalle_timbratura, "field 'mDalleTimbratura'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondStepFragment target = this.target;
    // A second unbind, or one after clearing, fails at once instead of silently nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops the fragment before the fields are cleared, so it no longer holds it even
    // though the fields are cleared afterwards.
    this.target = null;

    // Clears exactly the fields the constructor set, so the fragment keeps no views after its
    // layout is gone. Any later use of these fields finds null.
    target.mLogoImage = null;
    target.mModalitaCard = null;
    target.mDalleAlleView = null;
    target.mDataCard = null;
    target.mNoteCard = null;
    target.mTimbraturaCard = null;
    target.mDescriptionText = null;
    target.mTitleText = null;
    target.fromDate1 = null;
    target.toDate1 = null;
    target.checkbox = null;
    target.mSpinner = null;
    target.mSpinnerVerso = null;
    target.mSpinnerDurata = null;
    target.mDurataView = null;
    target.mDurataText = null;
    target.mDalle = null;
    target.mAlle = null;
    target.mNotaText = null;
    target.mDataTimbratura = null;
    target.mDalleTimbratura = null;
  }
}
