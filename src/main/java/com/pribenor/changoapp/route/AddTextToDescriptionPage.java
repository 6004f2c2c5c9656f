/*
 * Lets the user edit the text of a POI description and save it. It loads the description by id
 * from the intent extras and puts its text in the edit box. The header save button writes the box
 * back through DataAccessLayer, reports RESULT_OK and closes. The back button closes at once only
 * when the box still matches the stored text; otherwise it asks first, and that dialog's OK closes
 * the screen without saving.
 */
package com.pribenor.changoapp.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.util.Utils;

public class AddTextToDescriptionPage extends CommonBaseActivity{

	
	private MobilePoiDescription poiDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		init(R.layout.add_text, savedInstanceState,R.id.add_TextContainer, true);
		
		int descriptionid = 0;
		
		// getInt returns 0 when the key is absent, so a zero or missing poiDescriptionId falls
		// back to existingPoiDescriptionId; for example, extras {poiDescriptionId: 0,
		// existingPoiDescriptionId: 17} load description 17.
		if (getIntent().getExtras().getInt("poiDescriptionId") == 0) {
			descriptionid = getIntent().getExtras().getInt(
					"existingPoiDescriptionId");
		} else {
			descriptionid = getIntent().getExtras()
					.getInt("poiDescriptionId");
		}
		poiDescription=DataAccessLayer.getInstance().getPoiDescriptionById(
				descriptionid);
    	
		// When no description matches the id, the box starts empty and the save button writes
		// nothing but still closes the screen.
		if(poiDescription != null){
			EditText txtData = (EditText) findViewById(R.id.addTextHere_editbox);
			txtData.setText(poiDescription.getText());
		}
		
		getAppHeader().getSaveBtnView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideKeyboard();
				
				EditText txtData = (EditText) findViewById(R.id.addTextHere_editbox);
				// A description removed meanwhile has nothing left to take the text.
				if (poiDescription != null) {
					poiDescription.setText(txtData.getText()
						.toString());
						DataAccessLayer.getInstance()
						.updatePoiDetails(poiDescription);
				}
						Intent intent = new Intent();
				// When this screen runs inside a parent activity, the result is set on the parent
				// so that it reaches the caller either way.
				if (getParent() == null) {
	                setResult(Activity.RESULT_OK, intent);
	            } else {
	                getParent().setResult(Activity.RESULT_OK, intent);
	            }

					finish();
					
			}
		});
		
		appHeaderBackButtonClick();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the soft keyboard whenever the screen is paused, not only when saving.
		hideKeyboard();
	}
	
	
	private void appHeaderBackButtonClick() {
		getAppHeaderBackButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						EditText txtData = (EditText) findViewById(R.id.addTextHere_editbox);
						
						// With no description loaded, this test always fails, so back always goes
						// through the confirmation dialog, even with an empty box.
						if(poiDescription!= null && txtData.getText().toString().equals(poiDescription.getText())){
							finish();
						}else{
							 // Skips the dialog when the activity is already closing, so no dialog
							 // is shown over a finishing screen.
							 if (!isFinishing()){
							//Changes are not saved show popup
							 AlertDialog.Builder ad=null;
							 if(Utils.isAndroidVersionGreaterThanEclair())
								    ad= new AlertDialog.Builder(AddTextToDescriptionPage.this,AlertDialog.THEME_HOLO_LIGHT);
							 else
								    ad= new AlertDialog.Builder(AddTextToDescriptionPage.this);
							                 ad.setMessage(getString(R.string.save_changes_before_you_go_back));        
							                 // A null listener just dismisses the dialog, leaving
							                 // the user on the screen with the edited text intact.
							                 ad.setNegativeButton(getResources().getString(R.string.cancel), null);              
							                 ad.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
							                    @Override
							                    public void onClick(DialogInterface dialog, int which) {
							                    	finish();
							                    }
							               }); 
							               ad.show();
				             }
							
						}
						
					}
				});
	}
	
}
