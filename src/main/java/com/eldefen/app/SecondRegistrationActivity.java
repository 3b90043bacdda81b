/*
 * Runs the second registration step: it runs only when ConfigurationAPI reports richiesta equal to
 * 1, and otherwise it opens FirstRegistrationActivity. It fills the email field from the
 * configuration. It fills the activation code from the "k" query parameter of an incoming data
 * URI, which it reads in onCreate, onResume and onNewIntent. The verify button starts a
 * SecondRegistration task that sends impianto, email and code through PLNetworkConnection and
 * turns the answer into a status code. onPostExecute then stores the confirmation state in
 * MyDatabase and turns the progress dialog into a success or error dialog. The resend button
 * clears the stored autorizzazione rows and returns to PreActivity.
 */
package com.eldefen.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;

public class SecondRegistrationActivity extends AppCompatActivity {

	public EditText email;
	public EditText codice;
	/**
	 * createDialogs fills this builder, but the builder shows nothing until a caller creates and
	 * shows the dialog.
	 */
	public AlertDialog.Builder alertCodice;

	public boolean DEBUG = false;
	private ProgressDialog progressGet;
	public Cursor firstAutorizzazione;
	private MyDatabase db;
	/**
	 * This is read once in onCreate and sent with every verification attempt.
	 */
	public String impianto;
	/**
	 * onPreExecute creates this dialog and onPostExecute reuses it, switching it from progress to
	 * a result. It must therefore exist before a task finishes.
	 */
	SweetAlertDialog alertTimb = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_registration_activity);


		// finish() does not return from onCreate, so the setup below still runs on an activity
		// that is already closing.
		if(ConfigurationAPI.getInstance(getApplicationContext()).richiesta!=1){
			finish();								
			Intent n = new Intent(getApplicationContext(), FirstRegistrationActivity.class);
			startActivity(n);
		}

		setTitle("Registrazione Step 2");

		email = (EditText) findViewById(R.id.email_text);
		codice = (EditText) findViewById(R.id.codice_attivazione);

		// This connection stays open for the activity's lifetime, until onDestroy, and is used by
		// the resend listener below.
		db = new MyDatabase(getApplicationContext());
		db.open();
		firstAutorizzazione = db.getAutorizzazione();
		// moveToFirst returns false and leaves the cursor unpositioned when there are no
		// autorizzazione rows.
		firstAutorizzazione.moveToFirst();
		
		// Refresh runs before email and impianto are read, so both come from whatever Refresh has
		// just loaded.
		ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

		email.setText(ConfigurationAPI.getInstance(getApplicationContext()).email);
		impianto = ConfigurationAPI.getInstance(getApplicationContext()).impianto;
				
				final Button reinvia = (Button) findViewById(R.id.reinvia_button);
				reinvia.setOnClickListener(new View.OnClickListener() {
					
					// Deletes every stored autorizzazione row before returning to PreActivity, so
					// registration has to start again from there.
					@Override
					public void onClick(View v) {
						//annulliamo e torniamo indietro
						
						db.cancelAllAutorizzazione();
						Intent n = new Intent(getApplicationContext(), PreActivity.class);
						startActivity(n);
						finish();
						
						
					}
				});
		
				 final Button button = (Button)findViewById(R.id.verifica);
				
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An AsyncTask instance can execute only once, so each tap builds a new task.
				SecondRegistration secondRegistration = new SecondRegistration();
				secondRegistration.execute();
			}
		});
		
		//controllo se lo lanciamo senza dati
		Intent intent = getIntent();
		// Both checks end up calling getData(), so intentData is the intent's data whenever an
		// intent is present.
		Uri intentData = null;
		if( intent != null ){
			if( intent.getAction() != null ){
				intentData = intent.getData();
			} 
			if(intent.getData() != null ){
				intentData = intent.getData();
			}
		}
		
		//controllo se ho codice o email
		if( intentData != null ){
			intentData.getQueryParameter("m");
			// Only "k" is used. A data URI with query k=ABC123 puts ABC123 in the code field, and
			// a missing k gives null, which TextView shows as empty text.
			String codiceUrl = intentData.getQueryParameter("k");
			codice.setText(codiceUrl);
		}
		
		

	}
	
	/**
	 * Runs after onCreate and after onNewIntent, so it reads whichever intent is current. For a
	 * new intent, this depends on the setIntent call at the end of onNewIntent.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// controllo se ho URI
				Intent intent = getIntent();
				Uri intentData = null;
				if (intent != null) {
					if (intent.getAction() != null) {
						intentData = intent.getData();
					}
					if (intent.getData() != null) {
						intentData = intent.getData();
					}
					if (intent.getDataString() != null) {
						Log.e("TAG", intent.getDataString());
					}
				}

				// controllo se ho codice e email
				if (intentData != null) {
					intentData.getQueryParameter("m");
					String codiceUrl = intentData.getQueryParameter("k");
					codice.setText(codiceUrl);

				}



	}
	

	
// Toast
	public void showToast(final String toast) {
			// Posting to the UI thread lets callers on background threads show a toast.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SecondRegistrationActivity.this, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This is the same richiesta guard as in onCreate, applied when the activity receives a
		// new intent.
		if(ConfigurationAPI.getInstance(getApplicationContext()).richiesta!=1){
			finish();								
			Intent n = new Intent(getApplicationContext(), FirstRegistrationActivity.class);
			startActivity(n);
		}
		Uri intentData = null;
		if( intent != null ){
		    // Unlike onCreate and onResume, this method takes the data only when the intent also
		    // carries an action.
		    if( intent.getAction() != null ){
		        intentData = intent.getData();
		    }
		}
		if( intentData != null ){
		    //faccio il parsing
			intentData.getQueryParameter("m");
			String codiceUrl = intentData.getQueryParameter("k");
			codice.setText(codiceUrl);
		}
		
		// set the new intent received as the current intent of our activity
				setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		firstAutorizzazione.close();
		db.close();
		super.onDestroy();
	}

	/**
	 * Builds an input dialog prefilled with the current code. Ok copies the edited text back into
	 * codice, which the verification task reads, and both buttons toggle the soft keyboard.
	 */
	public void createDialogs() {

		// create alert dialog
		alertCodice = new AlertDialog.Builder(SecondRegistrationActivity.this);
		alertCodice.setTitle(getResources().getText(R.string.infomap_codice_attivazione));
		final EditText input_codice = new EditText(SecondRegistrationActivity.this);
		input_codice.setHint(getResources().getText(R.string.infomap_insert_codice_attivazione));
		input_codice.setText(codice.getText().toString());
		alertCodice.setView(input_codice);
		alertCodice.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// copia il codice inserito nel campo di attivazione
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				codice.setText(input_codice.getText().toString());
			}
		});
		alertCodice.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		});

	}

	public class SecondRegistration extends AsyncTask<Void, String, Integer > {
			/**
			 * Runs off the main thread. A server answer of 2 becomes 1, an answer of 1 becomes
			 * -88, and any other answer becomes -66. An exception in the steps inside the try
			 * becomes -77.
			 */
			protected Integer doInBackground(Void... params) {

			
				ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
				// Email and code are trimmed first, so " abc " is sent as "abc".
				int retInt = new PLNetworkConnection().SecondRegistrazione(getApplicationContext(), impianto, email.getText().toString().trim(), codice.getText().toString().trim());
	
				try {

					// After a 2, AppController's getAggiornamentoAnagrafica(true) and a second
					// Refresh run here, before onPostExecute builds ProfiloComplete.
					if (retInt == 2) {
						((AppController) getApplication()).getAggiornamentoAnagrafica(true);
						ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
						return 1;
					} else if (retInt == 1) {
						return -88;
					} else{
						return -66;
					}

				} catch (Exception e) {
					return -77;
				}
			}

			@Override
			protected void onPreExecute() {
				// onPreExecute already runs on the main thread, so this Runnable runs at once and
				// alertTimb is set before doInBackground starts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertTimb = new SweetAlertDialog(SecondRegistrationActivity.this, SweetAlertDialog.PROGRESS_TYPE)
								.setTitleText("Registration")
								.setContentText(String.valueOf(getResources().getText(R.string.infomap_verifica_in_corso)));
						alertTimb.show();

					}
				});
			}

		/**
		 * Runs on the main thread with the mapped result. It opens its own MyDatabase instance,
		 * separate from the one opened in onCreate, and closes it at the end.
		 */
		protected void onPostExecute(Integer result) {
			// aggiorniamo il database e facciamo avanzare l'applicazione

			MyDatabase db = new MyDatabase(getApplicationContext());
			db.open();
			// ID selects which autorizzazione row gets the new "confermata" value.
			int ID = ConfigurationAPI.getInstance(getApplicationContext()).ID;
			ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());


			if (result == 1) {

				// A Confermata of -2 is stored as "-2" and reported as not authorized, and the
				// user stays on this screen.
				if (profilo.Confermata == -2) {
					db.updateAutorizzazioneWithValueAndKey("confermata",
							"-2", String.valueOf(ID));


					ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

					alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					alertTimb.setTitleText("Error!");
					alertTimb.setContentText(getResources().getString(R.string.infomap_no_auth));
					alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							alertTimb.cancel();
						}
					});
				} else if (profilo.Confermata == 1 || profilo.Confermata == 2 || profilo.Confermata == 0) {
					// Confermata values of 0, 1 and 2 are stored unchanged. Confirming the success
					// dialog closes this step and opens PreActivity. Any other Confermata matches
					// neither branch, so the dialog keeps its progress state.
					db.updateAutorizzazioneWithValueAndKey("confermata",
							Integer.toString(profilo.Confermata), String.valueOf(ID));
					ConfigurationAPI.getInstance(getApplicationContext()).Refresh();


					alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					alertTimb.setTitleText("Success!");
					alertTimb.setContentText((String) getResources().getText(R.string.infomap_registrazione_success));
					alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							finish();
							Intent n = new Intent(getApplicationContext(), PreActivity.class);
							startActivity(n);

						}
					});

				}
			} else if (result == -99) {
				alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				alertTimb.setTitleText("Error!");
				alertTimb.setContentText(getResources().getString(R.string.infomap_toast_verifica_fallita));
				alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						alertTimb.cancel();
					}
				});
			} else if (result == -66) {
				// -66 (an answer other than 1 or 2) and -77 (an exception) show the same
				// connection-failure text.
				alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				alertTimb.setTitleText("Error!");
				alertTimb.setContentText(getResources().getString(R.string.infomap_toast_connessione_fallita));
				alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						alertTimb.cancel();
					}
				});
			} else if (result == -77) {
				alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				alertTimb.setTitleText("Error!");
				alertTimb.setContentText(getResources().getString(R.string.infomap_toast_connessione_fallita));
				alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						alertTimb.cancel();
					}
				});
			} else if (result == -88) {
				// -88 comes from a server answer of 1 and shows the verification-failed text.
				alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				alertTimb.setTitleText("Error!");
				alertTimb.setContentText(getResources().getString(R.string.infomap_toast_verifica_fallita));
				alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						alertTimb.cancel();
					}
				});
			}
			// Closes only the connection opened at the top of this method.
			db.close();
		}

			protected void onProgressUpdate(String... progress) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i < progress.length; i++) {
					sb.append(progress[i] + " ");
				}
			}
		}
}
