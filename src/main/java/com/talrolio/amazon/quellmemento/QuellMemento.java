/*
 * Launcher activity that starts the library's game activity in a new task each time it is created
 * or gets a new intent, and passes its lifecycle callbacks on to Kiwi. Each overridden lifecycle
 * method first runs the platform's handling, either directly or through a protected
 * onXxxQuellMemento helper, and only then passes the activity to the matching Kiwi call. Activity
 * results and dialog creation work the other way round: Kiwi is asked first and the platform
 * handles whatever Kiwi does not take.
 */
package com.talrolio.amazon.quellmemento;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.Kiwi;
import com.talrolio.quell.library.libActivity;

public class QuellMemento extends Activity
{
  private static final String TAG = "quellLauncher";
  
  void launchLibActivity()
  {
	  // setFlags replaces any existing flags. The bundle carries an empty QUELL_ANDROID_FLAGS
	  // string as an extra for libActivity.
	  Intent intent = new Intent(this, libActivity.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	  Bundle options=new Bundle();
  	  options.putString("QUELL_ANDROID_FLAGS","");
  	  intent.putExtras(options);
      startActivity(intent);
  }
  
  protected void onCreateQuellMemento(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    launchLibActivity();
	  }

	  @Override
	  public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Storing the intent makes getIntent return the newest one rather than the one that first
	    // created this activity.
	    setIntent(intent);
	    launchLibActivity();
	  }

	  protected void onStartQuellMemento() {
	    super.onStart();
	  }

	  @Override
	  protected void onRestart() {
	    super.onRestart();
	  }

	  protected void onStopQuellMemento() {
	    super.onStop();
	  }

	  protected void onDestroyQuellMemento() {
	    super.onDestroy();		
	  }
 
 	  @Override
 	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
 	    // First see if Kiwi wants to handle the event
 	    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
 	      super.onActivityResult(requestCode, resultCode, data);
 	    } 
 	  }
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    // This runs super.onCreate and starts the game activity before Kiwi is given the activity.
	    onCreateQuellMemento(savedInstanceState);
	    Kiwi.onCreate(this, true);
	  }
	  
	  @Override
	  public Dialog onCreateDialog(int dialogId) {
	    // If this is a dialog managed by Kiwi, return it
	    Dialog dialog = Kiwi.onCreateDialog(this, dialogId);
	    // A null from Kiwi means the id is not one of its dialogs, so the platform builds it
	    // instead.
	    return (dialog != null) ? dialog : super.onCreateDialog(dialogId);
	  }

	  @Override
	  public Dialog onCreateDialog(int dialogId, Bundle args) {
	    // If this is a dialog managed by Kiwi, return it
	    Dialog dialog = Kiwi.onCreateDialog(this, dialogId);
	    // Kiwi is asked with the id alone, so args reach only the platform fallback.
	    return (dialog != null) ? dialog : super.onCreateDialog(dialogId, args);
	  }
	  
	  @Override
	  public void onDestroy() {
	    onDestroyQuellMemento();
	    Kiwi.onDestroy(this);
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	    Kiwi.onResume(this);
	  }

	  @Override
	  public void onStart() {
	    onStartQuellMemento();
	    Kiwi.onStart(this);
	  }

	  @Override
	  public void onStop() {
	    onStopQuellMemento();
	    Kiwi.onStop(this);
	  }

}
