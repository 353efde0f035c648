/*
 * A modal settings dialog showing the reader's view options as six spinners filled from
 * string-array resources. onCreate, which runs on the first show or create, builds the spinners;
 * bind and the getters depend on them, so they work only after that. bind preselects each spinner
 * from an InnEpubViewerParam and attaches the save listener, and the getters read the chosen
 * positions back. Each option is stored as its array position, except text size, which is offset
 * by 11. dismiss detaches the save listener, so bind must run again after the next show.
 */
package com.welvador.abookalib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class InnEpubViewer_Setting_Dialog extends Dialog
{
  private InnR res = null;
  private Spinner themeSpinner = null;
  private Spinner orientationSpinner = null;
  private Spinner effectSpinner = null;
  private Spinner lineSizeSpinner = null;
  private Spinner textSizeSpinner = null;
  private Spinner cssSpinner = null;
  private String[] themeModes = null;
  private String[] orientations = null;
  private String[] effects = null;
  private String[] lineSizes = null;
  private String[] textSizes = null;
  private String[] cssOptions = null;
  private RelativeLayout saveButton = null;

  public InnEpubViewer_Setting_Dialog(Context context, InnR res)
  {
    super(context, res.style.abookalib_dialog_trans);
    this.res = res;
  }

  /**
   * Uses the platform's simple item and dropdown layouts, so a spinner position equals the index
   * of the item in its string array.
   */
  private void setupSpinner(Spinner spinner, int arrayResId)
  {
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResId, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
  }

  public final int getThemeModeIndex()
  {
    return this.themeSpinner.getSelectedItemPosition();
  }

  /**
   * Stored indexes go straight to setSelection as positions, so each must lie inside its array.
   * Text size is shifted down by 11: a stored textSizeIndex of 14 selects position 3.
   */
  public final void bind(InnEpubViewerParam viewerParam, View.OnClickListener saveListener)
  {
    this.saveButton.setOnClickListener(saveListener);
    this.themeSpinner.setSelection(viewerParam.viewOptionInfo.themeModeIndex);
    this.orientationSpinner.setSelection(viewerParam.viewOptionInfo.screenOrientationIndex);
    this.effectSpinner.setSelection(viewerParam.viewOptionInfo.pageEffectIndex);
    this.lineSizeSpinner.setSelection(viewerParam.viewOptionInfo.textLineSizeIndex);
    this.textSizeSpinner.setSelection(viewerParam.viewOptionInfo.textSizeIndex - 11);
    this.cssSpinner.setSelection(viewerParam.viewOptionInfo.cssOptionIndex);
  }

  public final int getOrientationIndex()
  {
    return this.orientationSpinner.getSelectedItemPosition();
  }

  public final int getEffectIndex()
  {
    return this.effectSpinner.getSelectedItemPosition();
  }

  public final int getLineSizeIndex()
  {
    return this.lineSizeSpinner.getSelectedItemPosition();
  }

  /**
   * Detaches the save listener before closing so the dialog keeps no reference to it; only bind
   * sets it again.
   */
  @Override
  public void dismiss()
  {
    this.saveButton.setOnClickListener(null);
    super.dismiss();
  }

  /**
   * Reverses the shift in bind: position 3 gives back 14, and the first item maps to 11.
   */
  public final int getTextSizeIndex()
  {
    return 11 + this.textSizeSpinner.getSelectedItemPosition();
  }

  public final int getCssOptionIndex()
  {
    return this.cssSpinner.getSelectedItemPosition();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    // FLAG_DIM_BEHIND dims the screen behind the dialog by 0.8.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    layoutParams.dimAmount = 0.8F;
    getWindow().setAttributes(layoutParams);
    // The spinner and button lookups below find nothing until this content view is set.
    setContentView(this.res.layout.abookalib_dialog_epubviewer_setting);
    this.saveButton = ((RelativeLayout)findViewById(this.res.id.abookalib_save_btn));
    this.themeSpinner = ((Spinner)findViewById(this.res.id.abooka_select_theme_mode));
    this.orientationSpinner = ((Spinner)findViewById(this.res.id.abooka_select_screen_orientation));
    this.effectSpinner = ((Spinner)findViewById(this.res.id.abooka_select_page_effect));
    this.lineSizeSpinner = ((Spinner)findViewById(this.res.id.abooka_select_text_line_size));
    this.textSizeSpinner = ((Spinner)findViewById(this.res.id.abooka_select_text_size));
    this.cssSpinner = ((Spinner)findViewById(this.res.id.abooka_select_css_option));
    setupSpinner(this.themeSpinner, this.res.array.abookalib_theme_mode);
    setupSpinner(this.orientationSpinner, this.res.array.abookalib_screen_orientation);
    setupSpinner(this.effectSpinner, this.res.array.abookalib_page_effect);
    setupSpinner(this.lineSizeSpinner, this.res.array.abookalib_text_line_size);
    setupSpinner(this.textSizeSpinner, this.res.array.abookalib_text_size);
    setupSpinner(this.cssSpinner, this.res.array.abookalib_css_option);
    this.themeModes = getContext().getResources().getStringArray(this.res.array.abookalib_theme_mode);
    this.orientations = getContext().getResources().getStringArray(this.res.array.abookalib_screen_orientation);
    this.effects = getContext().getResources().getStringArray(this.res.array.abookalib_page_effect);
    this.lineSizes = getContext().getResources().getStringArray(this.res.array.abookalib_text_line_size);
    this.textSizes = getContext().getResources().getStringArray(this.res.array.abookalib_text_size);
    this.cssOptions = getContext().getResources().getStringArray(this.res.array.abookalib_css_option);
  }
}
