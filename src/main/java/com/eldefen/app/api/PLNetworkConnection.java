/*
 * Sends JSON requests to a web service for registration, clock-in uploads, history lookups and
 * notification setup, and stores parts of the answers in the local MyDatabase. Each public method
 * follows the same steps: it gets a bearer token from gettoken, serializes a request object with
 * Gson, and builds the connection with CreateUrlConnection, which already writes the body. It then
 * branches on the HTTP status code, reads the body with ReadDataStream or ReadErrorStream, and
 * disconnects. Outcomes reach the caller as small codes ("OK", "Z", "Q", "E", 1, 2, -1, -99) or as
 * raw server text, not as exceptions. Several methods call ConfigurationAPI.Refresh after a
 * request, and the database row they update is keyed by ConfigurationAPI's ID.
 */
package com.eldefen.app.api;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.eldefen.app.BuildConfig;
import com.eldefen.app.R;
import com.eldefen.app.classes.BaseRequest;
import com.eldefen.app.classes.RequestHubNotif;
import com.eldefen.app.classes.RequestStorico;
import com.eldefen.app.classes.TimbraturaServer;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.peopleauth.Token;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PLNetworkConnection {

    /**
     * Every request URI is the string from getAPIUri(tipoServer) with an endpoint path appended
     * directly, so that base string decides the host and the scheme, and through the scheme
     * whether CreateUrlConnection builds an HTTPS connection.
     */
    final static String tipoServer = "Produzione";

    /**
     * Wraps Token.getInstance().GetToken(); on failure it prints the trace and rethrows. Every
     * public method calls it before building a connection, so a token failure means no request is
     * sent and the caller's outer catch picks the result.
     */
    public static String gettoken() throws Exception {
        String mToken = "";
        try
        {
            mToken = Token.getInstance().GetToken();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return mToken;
    }
    
	/**
	 * Step one of registration: posts email and installation. Returns "OK" on 200, the error
	 * JSON's "Message" on 400, "result.errorMsg" on 500, and the raw error body for any other
	 * status. Any exception, including a JSONException from a missing field, returns the localized
	 * failure string instead.
	 */
	public String FirstRegistrazione(Context context, String installazione, String email, String codice) {
		MyDatabase database = new MyDatabase(context);
		database.open();
		try {
            String token = gettoken();
            Gson gson = new Gson();
            BaseRequest request = new BaseRequest(context);
            request.email = email;
            request.impianto = installazione;
            String params = gson.toJson(request).toString();
            String language = Locale.getDefault().toString().replace("_", "-");
            // CreateUrlConnection sends the body while it builds the connection, so the request
            // has already gone out when connect() is called on the next lines; connect() then has
            // no further effect.
            HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI
                    .getInstance(context).getAPIUri(tipoServer) + "api/AppServiceRegistrazioneStep1", params, token);
			String result;
			try {
				openConn.connect();
				int resp = openConn.getResponseCode();
				if (resp == 200) {
					result = ReadDataStream(openConn);
	                Log.d("RISPOSTA SERVER",result);
					// Both names are read from the response before any update runs. A 200 body
					// without "cognome" therefore throws before the row changes, and the method
					// returns the failure string with the row untouched.
					int id = ConfigurationAPI.getInstance(context).ID;
                    JSONObject jObj = new JSONObject(result);
                    String nome = jObj.getString("nome");
                    String cognome = jObj.getString("cognome");
					// Abilito l'autorizzazione
					database.updateAutorizzazioneWithValueAndKey("nome", nome, String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("cognome", cognome, String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("email", email, String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("impianto", installazione, String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("lingua", Locale.getDefault().toString().replace("_", "-"), String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("confermata", "-1", String.valueOf(id));
					database.updateAutorizzazioneWithValueAndKey("richiesta", "1", String.valueOf(id));
					// The finally block only disconnects, so each return path closes the database
					// itself before returning.
					database.close();
					return "OK";
				} else if (resp == 400) {
					result = ReadErrorStream(openConn);
					JSONObject jObj = new JSONObject(result);
					database.close();
					return jObj.getString("Message");
				} else if (resp == 500) {
					result = ReadErrorStream(openConn);
					JSONObject jObj = new JSONObject(result);
					database.close();
					return jObj.getJSONObject("result").getString("errorMsg");
				}
				// Any status other than 200, 400 or 500 returns the raw error body, which is ""
				// when the server sent none.
				result = ReadErrorStream(openConn);
				database.close();
			} finally {
				openConn.disconnect();
			}
			return result;
		} catch (Exception e) {
			database.close();
			return context.getResources().getString(R.string.infomap_toast_attivazione_fallita);
		}
	}

    /**
     * Step two of registration: posts the code. It returns 2 when both the HTTP status and the
     * nested result.statusCode are 200, and 1 for HTTP 400 or any other nested code. It returns -1
     * for any other HTTP status or any exception, because result starts at -1 and the empty catch
     * leaves it there.
     */
    public int SecondRegistrazione(Context context, String installazione, String email, String codice) {
        MyDatabase database = new MyDatabase(context);
        database.open();

        int result = -1;

        try {
            String token = gettoken();
            Gson gson = new Gson();
            BaseRequest request = new BaseRequest(context);
            request.codice = codice;
            String params = gson.toJson(request).toString();

            HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI
                    .getInstance(context).getAPIUri(tipoServer) + "api/AppServiceRegistrazioneV2Step2/", params, token);
            int esito;
            try {
                openConn.connect();
                int resp = openConn.getResponseCode();
                if (resp != 200 && resp != 400) {
                    esito = -1;
                } else if (resp == 200) {
                    String webResult = ReadDataStream(openConn);
                    JSONObject jObj = new JSONObject(webResult);
                    // "result.response" must exist even when statusCode is not 200. For example,
                    // {"result":{"statusCode":401,"response":{}}} gives 1, but the same body
                    // without "response" throws here and the method returns -1.
                    JSONObject jRes = jObj.getJSONObject("result");
                    JSONObject profilo = jRes.getJSONObject("response");

                    int statusCode = jRes.getInt("statusCode");

                    if(statusCode==200){
                        Log.d("RISPOSTA SERVER",webResult);
                        int id = ConfigurationAPI.getInstance(context).ID;
                        // Stores fields "p" and "s" of the response, plus the code the user sent,
                        // in the row for ConfigurationAPI's ID.
                        database.updateAutorizzazioneWithValueAndKey("profilo", profilo.getString("p"), String.valueOf(id));
                        database.updateAutorizzazioneWithValueAndKey("codice_autorizzazione", profilo.getString("s"), String.valueOf(id));
                        database.updateAutorizzazioneWithValueAndKey("codice_email", codice, String.valueOf(id));
                        esito = 2;
                        // Refresh runs only after all three updates, so whatever it reloads
                        // already includes them.
                        ConfigurationAPI.getInstance(context).Refresh();
                    }
                    else esito=1;
                } else {
                    esito = 1;
                }
                // Drains any error body and ignores it. On a 200 response getErrorStream returns
                // null, so this reads nothing.
                ReadErrorStream(openConn);
            } finally {
                openConn.disconnect();
            }
            result = esito;

        } catch (Exception e) {

        }
        database.close();
        return result;
    }



    /**
     * Checks registration: returns 1 for HTTP 200, 0 for 400, and -99 for any other status or any
     * failure to get a token or build the connection.
     */
    public int VerificaRegistrazione(Context context) {
		Log.e("PLOG:", " Verifica Registrazione");
		
		MyDatabase database = new MyDatabase(context);
		if(!database.isDBOpen())database.open();
		
		int result = -99;
		try {
            String token = gettoken();
            Gson gson = new Gson();
            BaseRequest request = new BaseRequest(context);
        	String params = gson.toJson(request).toString();
        	HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI
                    .getInstance(context).getAPIUri(tipoServer) + "api/AppServiceVerificaRegistrazione/", params, token);
			// Exceptions from connect or from reading are swallowed here, so result stays at
			// whatever was set before they were thrown. Refresh in the finally block runs whenever
			// the connection object was created.
			try {
				openConn.connect();
				int resp = openConn.getResponseCode();
				if (resp == 200)
					result = 1;
				else if (resp == 400)
					result = 0;
				ReadErrorStream(openConn);
			} catch (Exception e) {
			} finally {
				openConn.disconnect();
				ConfigurationAPI.getInstance(context).Refresh();
			}
		} catch (Exception e) {
		}
		
		database.close();
		return result;
	}

	/**
	 * Uploads one clock-in built from the arguments. Returns "OK-" followed by the body on 200 (a
	 * body "123" gives "OK-123"), "Z" on 500 or on any exception, and the raw error body for other
	 * statuses.
	 */
	public String UploadTimbrature(Context context, int anno, int mese,
		int giorno, int ora, int minuti, int secondi, String verso,
		String trasferta, String codiceSoggetto, String profilo,
		String codiceEmail, String note, String longitudine,
		String latitudine, String accuratezza, String installazione,
		int offset, int offset_min, String geoaddress, String voce,String  termcode, String geolocDateTime) {

        Log.e("PLOG:", " UploadTimbrature");
        // "Z" is also the result when connect or a read throws inside the inner try, because that
        // catch leaves risp unchanged.
        String risp = "Z";
        MyDatabase database = new MyDatabase(context);
        database.open();

        try {
            String token = gettoken();
			Gson gson = new Gson();
			TimbraturaServer timbratura = new TimbraturaServer();
            timbratura.lingua=ConfigurationAPI.getInstance(context).lingua;
			timbratura.installazione = installazione;
			timbratura.anno = anno;
			timbratura.mese = mese;
			timbratura.giorno = giorno;
			timbratura.ora = ora;
			timbratura.minuti = minuti;
			timbratura.secondi = secondi;
			// The coordinate and accuracy strings are parsed before anything is sent. A
			// non-numeric or null value throws, so no request is made and the outer catch returns
			// "Z".
			timbratura.lat = Double.parseDouble(latitudine);
			timbratura.lng = Double.parseDouble(longitudine);
			timbratura.acc = Float.parseFloat(accuratezza);
			timbratura.geoaddress = geoaddress;
			// Double quotes are removed from subject, profile and note before serialization.
			timbratura.soggetto = codiceSoggetto.replace("\"", "");
			timbratura.profilo = profilo.replace("\"", "");
			timbratura.codice = codiceEmail;
			timbratura.nota = note.toString().replace("\"","");
			timbratura.offset = offset;
			timbratura.offset_min = offset_min;
			timbratura.verso = verso;
			timbratura.trasferta = trasferta;
			timbratura.voce = voce;
            // By default Gson leaves out null fields, so setting termcode to "" keeps the field in
            // the JSON even when the caller passes null.
            if(termcode!=null)timbratura.termcode = termcode;
            else timbratura.termcode ="";
            timbratura.geoloc_datetime = geolocDateTime;

			String params = gson.toJson(timbratura).toString();
            Log.d("RISPOSTA SERVER",params);
			
			HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI.getInstance(context).getAPIUri(tipoServer) + "api/AppServiceTimbra/", params, token);
			try {
				openConn.connect();
				int resp = openConn.getResponseCode();
				if (resp == 200) {
					String dati = ReadDataStream(openConn);
					risp = ("OK-" + dati);
				}else if (resp == 500){
                    risp = "Z";
                }
				else {
					String dati = ReadErrorStream(openConn);
					risp = dati;
				}
			} catch (Exception e) {
			} finally {
				openConn.disconnect();
			}
		} catch (Exception e) {
			risp = "Z";
		}
		
		database.close();
		return risp;
	}

	/**
	 * Uploads pending clock-ins one by one, from the given cursor or, when it is null, from
	 * getTimbratureToUpload. Returns "Z" with no active network, "OK" when there are no rows or
	 * every row gets 200, and stops at the first row that fails.
	 */
	public String UploadAllTimbrature(Context context, Cursor cursor) {

		Log.e("PLOG:", " UploadAllTimbrature");
		MyDatabase database = new MyDatabase(context);
		database.open();
		
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
		
		// Returns before the cursor is read, so no row changes state when the device reports no
		// active network.
		if(activeNet==null){
			return "Z";
		}

		String risp = "OK";
		try {
			if (cursor == null) {
				cursor = database.getTimbratureToUpload();
			}

			// An empty set of rows counts as success and returns "OK" without any request.
			if (cursor.getCount() <= 0)
				return risp;

			// moveToNext starts from the cursor's current position. A cursor passed in before its
			// first row covers every row; one already advanced skips the rows it has passed.
			while (cursor.moveToNext()) {
                // A new token is fetched for each row, so every request carries the token current
                // at the time it is sent.
                String token = gettoken();
                String params = PreparaGsonTimbratura(cursor, context);
                Log.d("RISPOSTA SERVER",params);
				HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI.getInstance(context).getAPIUri(tipoServer)+ "api/AppServiceTimbraOffline/", params, token);					
				// connect sits outside the inner try, so if it throws, the inner finally does not
				// run and the outer catch handles the row.
				openConn.connect();	
				try {
					String dati = "";
					int resp = openConn.getResponseCode();
					if (resp == 200) {
                        Log.d("RISPOSTA SERVER",""+resp);
						dati = ReadDataStream(openConn);
						// The inner finally closes the database after every row, so each database
						// step here reopens it first.
						if (!database.isDBOpen())database.open();
						database.updateTimbraturaUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
						database.close();
					} else {
                        // The error body can be read only once: it is kept for the log and the result.
                        String errore = ReadErrorStream(openConn);
                        Log.d("RISPOSTA ERRORE",""+errore);
                        // The row's upload_server value picks how a failed row is marked. At -11
                        // the row is marked discarded and "Q" is returned. At -10 or above it is
                        // marked not uploaded and the server's error text is returned.
                        if (cursor.getInt(cursor.getColumnIndex("upload_server"))<-10){
                            if (!database.isDBOpen()) database.open();
                            database.updateTimbraturaScartoUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                            database.close();
                            return "Q";
                        }else {
                            if (!database.isDBOpen()) database.open();
                            database.updateTimbraturaNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                            database.close();
                            return errore;
                        }

					}
				} catch (Exception ex) {
					ex.printStackTrace();
                    Log.d("RISPOSTA ERRORE",""+ex);
					throw ex;
				} finally {
					database.close();
					openConn.disconnect();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
            Log.d("RISPOSTA ERRORE",""+ex);
			// Any exception in the loop, rethrown from the inner catch, ends the upload with "Z".
			risp = "Z";
            // If any step throws, the row under the cursor at that moment is marked as discarded
            // and the result is "Z". The loop may have closed the database after an earlier row.
            if (!database.isDBOpen()) database.open();
            database.updateTimbraturaScartoUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
			if(database.isDBOpen())	database.close();
		}
		
		if(database.isDBOpen())	database.close();
		return risp;
	}
	
	/**
	 * Fetches the clock-in history between two dates given as three "/"-separated parts. The parts
	 * are concatenated in reverse order, so "A/B/C" becomes "CBA". Returns the response body on
	 * 200 and "E" for any other status or any exception.
	 */
	public String StoricoFromServer(Context context, String datadal, String dataal) {
		
		Log.e("PLOG:", " Storico");		
		String risp = "";
		MyDatabase database = new MyDatabase(context);
		database.open();	
		try {
            String token = gettoken();
			// A date string with fewer than three parts makes the index access throw, and the
			// method returns "E" without sending anything.
			String[] arrayDal = datadal.split("/");
			String[] arrayAl = dataal.split("/");
			
			String dal = arrayDal[2]+arrayDal[1]+arrayDal[0];
			String al = arrayAl[2]+arrayAl[1]+arrayAl[0];
			Date dataEst = new Date();
			Gson gson = new Gson();
			RequestStorico request = new RequestStorico(context);
			request.dal = dal;
			request.al = al;

			String params = gson.toJson(request).toString();

			HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI
                    .getInstance(context).getAPIUri(tipoServer) + "api/AppServiceGetElencoTimbrature/", params, token);
							
			openConn.connect();
		
			try {		
				int resp = openConn.getResponseCode();	

				if (resp == 200) {
                    risp = ReadDataStream(openConn);
                }
				else
					risp = "E";

                // Drains the error body after the result is chosen; its text is not used.
                String dati = ReadErrorStream(openConn);
			} catch (Exception ex) {
				throw ex;
			
			} finally {			
				openConn.disconnect();
			}
		} catch (Exception ex) {
			risp = "E";
		} finally {
			if(database.isDBOpen()) database.close();
		}
		if(database.isDBOpen()) database.close();
		return risp;
	}

	/**
	 * Turns the cursor's current row into the JSON body for one offline upload. Unlike
	 * UploadTimbrature, which takes the profile as an argument, it takes the profile from
	 * ConfigurationAPI.
	 */
	private String PreparaGsonTimbratura(Cursor cursor, Context context)throws JSONException,
			UnsupportedEncodingException {

		Double longitudine = null;
		Double latitudine = null;
		Float accuratezza = null;

		// The coordinates and accuracy are read only when the stored accuracy is non-zero.
		// Otherwise they stay null and reach the TimbraturaServer fields as null.
		if (cursor.getDouble(cursor.getColumnIndex("accuratezza")) != 0) {
			longitudine = cursor.getDouble(cursor
					.getColumnIndex("longitudine"));
			latitudine = cursor.getDouble(cursor
					.getColumnIndex("latitudine"));
			// The accuracy goes from double to String to float, so a stored 12.5 becomes 12.5f.
			accuratezza = Float.parseFloat(String.valueOf(cursor
					.getDouble(cursor.getColumnIndex("accuratezza"))));
		}

		Gson gson = new Gson();
		TimbraturaServer timbratura = new TimbraturaServer();
        timbratura.lingua=ConfigurationAPI.getInstance(context).lingua;
		timbratura.installazione = cursor.getString(cursor.getColumnIndex("installazione"));
		timbratura.anno = cursor.getInt(cursor.getColumnIndex("anno"));
		timbratura.mese = cursor.getInt(cursor.getColumnIndex("mese"));
		timbratura.giorno = cursor.getInt(cursor.getColumnIndex("giorno"));
		timbratura.ora = cursor.getInt(cursor.getColumnIndex("ora"));
		timbratura.minuti = cursor.getInt(cursor.getColumnIndex("minuti"));
		timbratura.secondi = cursor.getInt(cursor.getColumnIndex("secondi"));
		timbratura.trasferta = cursor
				.getString(cursor.getColumnIndex("id_trasferta"));
		timbratura.lat = latitudine;
		timbratura.lng = longitudine;
		timbratura.acc = accuratezza;
		timbratura.geoaddress = cursor.getString(cursor.getColumnIndex("geoaddress"));
		timbratura.soggetto = cursor.getString(cursor.getColumnIndex("codice_autorizzazione")).replace("\"","");
		timbratura.profilo = ConfigurationAPI.getInstance(context).profilo;
		timbratura.codice = cursor.getString(cursor.getColumnIndex("codice_email"));
		// The note goes through replace, so a row whose note is null throws here.
		// UploadAllTimbrature then handles that row in its outer catch and returns "Z".
		timbratura.nota = cursor.getString(cursor.getColumnIndex("note")).replace("\"", "");
		timbratura.offset =  cursor.getInt(cursor.getColumnIndex("time_zone"));
		timbratura.offset_min = cursor.getInt(cursor.getColumnIndex("time_zone_min"));
		timbratura.verso = cursor.getString(cursor.getColumnIndex("verso"));
		timbratura.voce = cursor.getString(cursor.getColumnIndex("voce"));
        // A null term_code becomes "" for the same reason as in UploadTimbrature: Gson leaves out
        // null fields by default.
        if(cursor.getString(cursor.getColumnIndex("term_code"))!=null) timbratura.termcode = cursor.getString(cursor.getColumnIndex("term_code"));
        else timbratura.termcode ="";
        timbratura.geoloc_datetime = cursor.getString(cursor.getColumnIndex("geoloc_datetime"));

		return gson.toJson(timbratura).toString();
	}
	

	/**
	 * Reads the whole error body as UTF-8 in chunks of 1000 characters until read returns -1.
	 * Returns "" when the connection has no error stream, which is the case after a successful
	 * response.
	 */
	private String ReadErrorStream(HttpURLConnection openConn)
			throws IOException {
		InputStream stream;
		stream = openConn.getErrorStream();
		String messaggio = "";
		if (stream != null) {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			char[] rawBuffer = new char[1000];
			int readSize = reader.read(rawBuffer);
			while (readSize > 0) {
				buffer.append(rawBuffer, 0, readSize);
				readSize = reader.read(rawBuffer);
			}
			messaggio = buffer.toString();
		}
		return messaggio;
	}
	
	/**
	 * HttpURLConnection.getInputStream throws IOException for a status of 400 or above, so callers
	 * use this only after checking for 200.
	 */
	private String ReadDataStream(HttpURLConnection openConn)
			throws IOException {
		InputStream stream;
		stream = openConn.getInputStream();

		String messaggio = "";

		if (stream != null) {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			char[] rawBuffer = new char[1000];
			int readSize = reader.read(rawBuffer);
			while (readSize > 0) {
				buffer.append(rawBuffer, 0, readSize);
				readSize = reader.read(rawBuffer);
			}
			messaggio = buffer.toString();
		}

		return messaggio;
	}

	/**
	 * Sets the JSON content type, the app headers and the bearer token, with a 60-second read
	 * timeout and a 10-second connect timeout. getOutputStream opens the connection and sends the
	 * request, so every header and the POST method must be set before the body is written. A null
	 * postData leaves the method as GET and sends nothing yet.
	 */
	private HttpsURLConnection CreateHttpsConnection(String mUri,String postData,String token)throws IOException {
        URL mUrl = new URL(mUri);
        HttpsURLConnection openConn = (HttpsURLConnection) mUrl.openConnection();
        openConn.setRequestProperty("Content-Type", "application/json");
        openConn.setRequestProperty("Accept", "application/json");
        openConn.setRequestProperty("Accept-Language", "en-Gb");
        openConn.setRequestProperty("X-PL-AppOS", "Android");
        openConn.setRequestProperty("X-PL-AppVersion", BuildConfig.VERSION_NAME);
        openConn.setRequestProperty("X-PL-AppName", "PEOPLE@TIME_MAP");

        openConn.setRequestProperty("Authorization", "Bearer " + token);

        openConn.setReadTimeout(60000);
        openConn.setConnectTimeout(10000);

		if (postData != null) {
            openConn.setRequestMethod("POST");
            openConn.setDoOutput(true);
            OutputStreamWriter osr = new OutputStreamWriter(openConn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(osr);
            writer.write(postData);
            writer.close();
            osr.close();
		}else{
            openConn.setRequestMethod("GET");
        }


        return openConn;
    }

    private HttpURLConnection CreateUrlConnection(String mUri,String postData,String token)throws IOException {
        URL mUrl = new URL(mUri);
        if(mUri.toLowerCase().startsWith("https"))return CreateHttpsConnection(mUri,postData,token);
        HttpURLConnection openConn = (HttpURLConnection)mUrl.openConnection();

        openConn.setRequestProperty("Content-Type", "application/json");
        openConn.setRequestProperty("Authorization", "Bearer " + token);
        openConn.setRequestProperty("Accept", "application/json");
        openConn.setRequestProperty("Accept-Language", "en-Gb");
        openConn.setRequestProperty("X-PL-AppOS", "Android");
        openConn.setRequestProperty("X-PL-AppVersion", BuildConfig.VERSION_NAME);
        openConn.setRequestProperty("X-PL-AppName", "PEOPLE@TIME_MAP");
        openConn.setReadTimeout(60000);
        openConn.setConnectTimeout(10000);
        openConn.setRequestMethod("GET");
        openConn.setDoInput(true);

        if (postData != null) {
            openConn.setRequestMethod("POST");
            openConn.setDoOutput(true);
            OutputStreamWriter osr = new OutputStreamWriter(openConn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(osr);
            writer.write(postData);
            writer.close();
            osr.close();
        }
        return openConn;
    }

    /**
     * Registers the notification channel token with the server. Returns "" on HTTP 200 and the raw
     * error body for any other status.
     */
    public String HubNotificaRegistrazione(Context context, String tokenFirebase) {
        Log.e("PLOG:", " Verifica Registrazione");

        MyDatabase database = new MyDatabase(context);
        database.open();
        String result = "";
        try {
            String token = gettoken();
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Gson gson = new Gson();
            RequestHubNotif request = new RequestHubNotif(context);
            request.channerl_uri = tokenFirebase;
            String params = gson.toJson(request).toString();

            HttpURLConnection openConn = CreateUrlConnection(ConfigurationAPI
                    .getInstance(context).getAPIUri(tipoServer) + "api/AppServiceHubNotification/", params, token);

            try {
                openConn.connect();
                int resp = openConn.getResponseCode();
                if (resp != 200) {
                    if (resp == 400)
                        result = ReadErrorStream(openConn);

                    else
                    result = ReadErrorStream(openConn);
                }
            } finally {
                openConn.disconnect();
                ConfigurationAPI.getInstance(context).Refresh();
            }
        } catch (Exception ex) {
            // An exception message is appended to any error text already read, separated by CR LF.
            // For example, an error body "bad" followed by a failing Refresh that throws "x" gives
            // "bad\r\nx".
            if (result.isEmpty())result = ex.getMessage();
            else result +="\r\n" + ex.getMessage();
        }


        return result;
    }
}
