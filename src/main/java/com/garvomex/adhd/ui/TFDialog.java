/*
 * Builds a dialog with no title bar, a fullscreen flag and a wrap-content window, filled from one
 * shared layout that holds a title, a content area and close and help buttons. Every constructor
 * runs init, which sets the window up, inflates the layout, wires both buttons and then hides help
 * and title until a caller sets them. Callers put their own views into the content area with
 * addContent and may set a title and a help action.
 */
package com.garvomex.adhd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garvomex.adhd.R;

public class TFDialog extends Dialog{
  
  TFButton closeButton;
  TFButton helpButton;
  Runnable helpRunnable;
  TFTextView titleView;
  
  protected TFDialog(Context context) {
    super(context);
    init();
  }
  
  protected TFDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  public TFDialog(Context context, int theme) {
    super(context, theme);
    init();
  }
  
  protected void init() {
    // Android requires window features to be requested before setContentView, so this must stay
    // ahead of the inflation below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    /* set margin */
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copying the current attributes first means only the margin and size below change.
    lp.copyFrom(getWindow().getAttributes());
    lp.horizontalMargin = 140.0f;
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(lp);
    
    // for popup dialogs
    LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    
    final View layout = li.inflate(R.layout.dialog, null);
    setContentView(layout);
    /* Find the views */
    titleView = (TFTextView) findViewById(R.id.titleView);
    
    // The casts hold only if the layout's closeButton, helpButton and titleView are of these
    // types.
    closeButton = (TFButton) findViewById(R.id.closeButton);
    closeButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) { TFDialog.this.dismiss(); }
    });
    
    helpButton = (TFButton) findViewById(R.id.helpButton);
    helpButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no runnable, a click does nothing.
        if( helpRunnable != null ){
          helpRunnable.run();
        }
      }
    });
    // Help and title start hidden, so a plain dialog shows only its content and the close button.
    setHelp(null);
    setTitle(null);
  }

  /** Sets the help button runnable, null makes it invisible */
  public void setHelp( Runnable runnable ){
    helpRunnable = runnable;
    if( runnable == null ){
      // GONE, unlike INVISIBLE, also frees the button's space in the layout.
      helpButton.setVisibility(View.GONE);
    } else {
      helpButton.setVisibility(View.VISIBLE);
    }
  }
  
  /** Adds the contents of a layout to the dialog presentation window */
  public View addContent( int layoutId ){
    // for popup dialogs
    LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    // The view is inflated without a parent and then attached by the overload below.
    View view = li.inflate( layoutId, null);
    return addContent(view);
  }
  
  public View addContent( View view ){
    // Each call appends below any earlier content, in the order of the calls.
    LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
    contentView.addView( view );
    return view;
  }
  
  @Override
  public void setTitle( CharSequence title ){
    // A null title hides the title view entirely, and init relies on this.
    if( title != null ){
      titleView.setVisibility( View.VISIBLE );
      titleView.setText( title );
    } else {
      titleView.setVisibility( View.GONE );
    }
  }
  
  @Override
  public void setTitle (int titleId) {
    // The resource-id form always shows the title and has no hidden case.
    titleView.setVisibility( View.VISIBLE );
    titleView.setText( titleId );
  }
}
