/*
 * A started Android service that, once a non-empty profilo is configured, runs two independent
 * background loops. One uploads pending timbrature each minute; the other refreshes anagrafica
 * each minute and then uploads pending approvazioni one row at a time in a chain of network
 * callbacks. Both loops share the database opened at each start command and the controller, and
 * they reschedule only while the controller's sessionValid is true and isSyncing is set. START and
 * STOP events on the default EventBus announce each sync, and a FORCE_SYNC_APPROVAZIONI event
 * starts an approvazioni chain on demand.
 */
package com.eldefen.app.api.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.eldefen.app.AppController;
import com.eldefen.app.R;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.api.parameters.PLHttpSaveApprovazioniParameters;
import com.eldefen.app.classes.MessageEvent;
import com.eldefen.app.classes.MessageEventType;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.PLUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceMain extends Service {

    /**
     * Application object cast to AppController, reassigned on every start command; the loops read
     * its sessionValid flag and make the anagrafica and approvazioni calls through it.
     */
    AppController mController;
    /**
     * A new helper is created and opened on every start command, and the tasks and callbacks use
     * whichever instance the field holds when they run.
     */
    MyDatabase db;
    // True while an approval chain is sending. Volatile: the chain's callbacks run on the main
    // thread, the periodic pass on a background one.
    volatile boolean isSendingApprovazioni;
    // The two sync loops are started once per service, however many start commands arrive, and
    // end at their next turn once the service is destroyed.
    boolean isSyncing;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Both fields are set before the delayed timer fires, so the first sync run always finds
        // them assigned.
        mController = (AppController)getApplication();
        db = new MyDatabase(getApplicationContext());
        db.open();

        // Syncing starts only when a non-empty profilo is set, and only at the first start
        // command that finds one: the loops then go on by themselves.
        if(!isSyncing && ConfigurationAPI.getInstance(ServiceMain.this.getApplicationContext()).profilo != null && !ConfigurationAPI.getInstance(ServiceMain.this.getApplicationContext()).profilo.isEmpty()){
            isSyncing = true;
            // Start syncing after a 25 second delay
            new CountDownTimer(25000, 1000) {

                public void onFinish() {
                    startSyncing();
                }

                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished    The amount of time until finished.
                }
            }.start();
        }

        // The guard is needed because onStartCommand can run many times and EventBus rejects
        // registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // If the system kills the process, the service is not recreated until someone starts it
        // again, and isSyncing starts over as false.
        return START_NOT_STICKY;
    }

    /**
     * Both loops start together and then reschedule on their own, so their timings drift apart
     * with the length of each run.
     */
    private void startSyncing(){
        syncTimbrature();
        syncAnagrafica();
    }

    private void syncTimbrature(){
        // The thread-pool executor lets this task run alongside the anagrafica task instead of
        // waiting behind it on the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work, and is posted even when
                // there is no network or nothing to upload; onPostExecute posts the matching STOP.
                EventBus.getDefault().post(new MessageEvent(MessageEventType.START_SYNC_TIMBRATURE));
            }

            @Override
            protected Void doInBackground(Void... voids) {

                Log.e("ServiceMain","SyncTimbrature");

                // checkConnection only tests that an active network exists, not that it is
                // connected.
                if(checkConnection()){
                    Cursor cursor = db.getTimbratureToUpload();

                    try {
                        // An empty cursor returns at once; the finally block still closes it, and
                        // onPostExecute still runs and schedules the next turn.
                        if (cursor.getCount() <= 0) {
                            return null;
                        }

                        String result = new PLNetworkConnection().UploadAllTimbrature(getApplicationContext(), cursor);

                        // The cursor is closed as soon as the upload has read it; the finally
                        // block closes it again on every path, including early return and
                        // exceptions.
                        if (cursor != null)
                            cursor.close();

                        Log.e("ServiceMain","SyncTimbrature --> "+result);

                        // A null result makes equalsIgnoreCase throw, and that exception is
                        // swallowed here like any dialog failure, so the task still completes.
                        try{
                            // "OK" in any case does nothing, "K" shows the invalidation dialog,
                            // "X" shows the non-conformity dialog, and any other result is only
                            // logged.
                            if(!result.equalsIgnoreCase("OK")){
                                if (result.equalsIgnoreCase("K")) {
                                    showErrorDialogAppInvalidate();
                                } else if (result.equalsIgnoreCase("X")) {
                                    showErrorDialog();
                                }
                            }
                        }catch (Exception e){}
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }else{
                    Log.e("ServiceMain","SyncTimbrature --> NO NETWORK");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                Log.e("ServiceMain","SyncTimbrature --> onPostExecute");

                // Posted on the main thread after every run, whatever happened in the background,
                // pairing the START from onPreExecute.
                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_TIMBRATURE));

                // Each timer cycle reschedules itself only while the session is valid and the
                // service lives; after that the loop stops for good until a new service starts it.
                if(mController.sessionValid && isSyncing){
                    // Schedule the next sync in 60 seconds
                    new CountDownTimer(60000, 1000) {

                        public void onFinish() {
                            syncTimbrature();
                        }

                        public void onTick(long millisUntilFinished) {
                            // millisUntilFinished    The amount of time until finished.
                        }
                    }.start();
                }

                super.onPostExecute(aVoid);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void syncAnagrafica(){
        // The profilo is checked again on each turn; if it has been cleared, no task is created,
        // nothing reschedules, and this loop stops until the service is started anew.
        if(ConfigurationAPI.getInstance(this.getApplicationContext()).profilo != null && !ConfigurationAPI.getInstance(this.getApplicationContext()).profilo.isEmpty()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    Log.e("ServiceMain", "SyncApprovazione");

                    if (checkConnection()) {
                        // The anagrafica refresh runs first; the approvazioni chain then starts
                        // from this background thread, unlike forced syncs, which arrive on the
                        // main thread.
                        mController.getAggiornamentoAnagrafica(false);
                        syncApprovazione();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    // Same stop rule as the timbrature loop: a destroyed service or invalid
                    // session ends this loop for good.
                    if (mController.sessionValid && isSyncing) {
                        new CountDownTimer(60000, 1000) {

                            public void onFinish() {
                                syncAnagrafica();
                            }

                            public void onTick(long millisUntilFinished) {
                                // millisUntilFinished    The amount of time until finished.
                            }
                        }.start();
                    }

                    super.onPostExecute(aVoid);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Synchronized on the service because it is entered from the background anagrafica task as
     * well as from main-thread events and network callbacks, so the guard check and the flag
     * update below do not interleave.
     */
    private synchronized void syncApprovazione(){

        // A chain already sending goes on to the next row by itself; a second chain would send the
        // same first row again.
        if(isSendingApprovazioni) return;

        // The cursor is captured by every callback below and read again inside it, so it must stay
        // open until that callback has taken the row ID; each callback closes it before recursing
        // or ending the chain.
        final Cursor cursor = db.getApprovazioniToUpload();

        // Posted on every call that passes the guard, including each recursive call for the next
        // row: with two pending rows that both succeed, three STARTs are posted (row one, row two,
        // final empty check) and one STOP.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.START_SYNC_APPROVAZIONI));

        // This is the exit of the recursive chain: the chain ends when no pending row is left or
        // the network is gone, or (below) when a row is removed or fails to upload; each of those
        // posts STOP_SYNC_APPROVAZIONI, so every START posted above is matched by one STOP when
        // the chain ends.
        if(cursor.getCount()<=0 || !PLUtils.internetIsAvailable(getApplicationContext())){
            EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
            isSendingApprovazioni = false;
            cursor.close();
            return;
        }
        // Set only after the exit check, so a pass that finds nothing to send leaves the flag
        // false.
        isSendingApprovazioni = true;

        // Uploads the first pending row; each successful callback then recurses for the next one
        if(cursor.moveToFirst()) {

            cursor.moveToFirst();
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < cursor.getColumnCount(); index++) {
                stringBuilder.append(cursor.getString(index));
                if (index < (cursor.getColumnCount() - 1)) {
                    stringBuilder.append("; ");
                }
            }

            // A row whose upload_server is below -10 (for example -11; -10 itself is still sent)
            // is cancelled instead of sent. The chain stops here with a STOP event rather than
            // going on, so later rows wait for the next pass.
            if (cursor.getInt(cursor.getColumnIndex("upload_server")) < -10) {
                db.cancelApprovazioneFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                cursor.close();
                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                isSendingApprovazioni = false;
            } else {
                // ia_rda of 0 picks the plain approve or refuse call, and any other value picks
                // the annullamento calls. azione_rda equal to "A" in any case means approve, and
                // any other value means refuse, giving four branches with the same callback
                // pattern.
                if (cursor.getInt(cursor.getColumnIndex("ia_rda")) == 0) {
                    if (cursor.getString(cursor.getColumnIndex("azione_rda")).equalsIgnoreCase("A")) {

                        // All four branches send the same three fields: id_rda, tipo_rda and
                        // nota_rda.
                        mController.approvaApprovazioni(new PLHttpSaveApprovazioniParameters(getApplicationContext(),
                                cursor.getString(cursor.getColumnIndex("id_rda")),
                                cursor.getInt(cursor.getColumnIndex("tipo_rda")),
                                cursor.getString(cursor.getColumnIndex("nota_rda"))
                        ), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {

                                if (response.isSuccessful()) {
                                    db.updateApprovazioneWasUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    // The flag must be cleared before recursing; otherwise the
                                    // guard at the top would return at once and the chain would
                                    // stop after one row.
                                    isSendingApprovazioni = false;
                                    syncApprovazione();
                                } else {
                                    // An unsuccessful HTTP status is recorded the same way as a
                                    // transport failure, and the chain ends, so the row is retried
                                    // on a later pass.
                                    db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                    isSendingApprovazioni = false;
                                }

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A transport failure marks the row as not uploaded and ends the
                                // chain; the row is tried again when a later pass or forced sync
                                // starts a new chain.
                                db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                cursor.close();
                                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                isSendingApprovazioni = false;
                            }
                        });
                    } else {
                        // Refusal of an ordinary request: same success, error and failure handling
                        // as the approval branch above.
                        mController.rifiutaApprovazioni(new PLHttpSaveApprovazioniParameters(getApplicationContext(),
                                cursor.getString(cursor.getColumnIndex("id_rda")),
                                cursor.getInt(cursor.getColumnIndex("tipo_rda")),
                                cursor.getString(cursor.getColumnIndex("nota_rda"))
                        ), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {

                                if (response.isSuccessful()) {
                                    db.updateApprovazioneWasUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    isSendingApprovazioni = false;
                                    syncApprovazione();
                                } else {
                                    db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                    isSendingApprovazioni = false;
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                cursor.close();
                                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                isSendingApprovazioni = false;
                            }
                        });
                    }

                } else {
                    if (cursor.getString(cursor.getColumnIndex("azione_rda")).equalsIgnoreCase("A")) {
                        // Approval of an annullamento request, with the same callback handling as
                        // the other three branches.
                        mController.approvaAnnullamentoApprovazioni(new PLHttpSaveApprovazioniParameters(getApplicationContext(),
                                cursor.getString(cursor.getColumnIndex("id_rda")),
                                cursor.getInt(cursor.getColumnIndex("tipo_rda")),
                                cursor.getString(cursor.getColumnIndex("nota_rda"))
                        ), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {

                                if (response.isSuccessful()) {
                                    db.updateApprovazioneWasUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    isSendingApprovazioni = false;
                                    syncApprovazione();
                                } else {
                                    db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                    isSendingApprovazioni = false;
                                }

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                cursor.close();
                                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                isSendingApprovazioni = false;
                            }
                        });
                    } else {
                        // Refusal of an annullamento request, with the same callback handling as
                        // the other three branches.
                        mController.rifiutaAnnullamentoApprovazioni(new PLHttpSaveApprovazioniParameters(getApplicationContext(),
                                cursor.getString(cursor.getColumnIndex("id_rda")),
                                cursor.getInt(cursor.getColumnIndex("tipo_rda")),
                                cursor.getString(cursor.getColumnIndex("nota_rda"))
                        ), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {

                                if (response.isSuccessful()) {
                                    db.updateApprovazioneWasUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    isSendingApprovazioni = false;
                                    syncApprovazione();
                                } else {
                                    db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                    cursor.close();
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                    isSendingApprovazioni = false;
                                }

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                db.updateApprovazioneNotUploadedFromID(Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))));
                                cursor.close();
                                EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_APPROVAZIONI));
                                isSendingApprovazioni = false;
                            }
                        });
                    }
                }
            }

        }
    }


    /**
     * Delivered on the main thread; every other message type is ignored, and a forced sync does
     * not check the profilo or sessionValid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A forced sync while a chain is already sending is left to that chain (see
        // syncApprovazione).
        if(event.getMessageType() == MessageEventType.FORCE_SYNC_APPROVAZIONI){
            syncApprovazione();
        }
    }


    @Override
    public void onDestroy() {
        // The loops end at their next turn, and forced syncs no longer reach this service.
        isSyncing = false;
        // Required because onStartCommand registers the instance; without it the bus would keep
        // delivering forced syncs to a destroyed service.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Binding is refused, so the service can only be used through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shown when the timbrature upload returns "K", with the infomap_existent message and a single
     * OK button that dismisses the dialog.
     */
    private void showErrorDialogAppInvalidate() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        int startSecond = calendar.get(Calendar.SECOND);

        alertDialogBuilder.setTitle(ServiceMain.this.getResources().getText(R.string.infomap_warning));
        alertDialogBuilder.setMessage(ServiceMain.this.getResources().getText(R.string.infomap_existent));
        alertDialogBuilder.setIcon(R.drawable.attention);
        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        // Any exception from showing the dialog is swallowed, so a dialog that cannot be shown
        // never ends the sync task that asked for it.
        try{
            alertDialogBuilder.show();

        }catch(Exception e){

        }
    }

    /**
     * Shown when the timbrature upload returns "X", with the infomap_non_conforme message;
     * otherwise built the same way as the invalidation dialog.
     */
    private void showErrorDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        int startSecond = calendar.get(Calendar.SECOND);

        alertDialogBuilder.setTitle(ServiceMain.this.getResources().getText(R.string.infomap_warning));
        alertDialogBuilder.setMessage(ServiceMain.this.getResources().getText(R.string.infomap_non_conforme));
        alertDialogBuilder.setIcon(R.drawable.attention);
        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // As in the other dialog, a failure to show is swallowed so the calling sync run goes on.
        try{
            alertDialogBuilder.show();

        }catch(Exception e){

        }
    }


    /**
     * Both loops use this check before network work, while the approvazioni chain uses
     * PLUtils.internetIsAvailable for its own exit test.
     */
    private boolean checkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network; any non-null value counts as
        // connected, even one that is still connecting.
        boolean isConnected = activeNetwork != null;
        return isConnected;
    }


}
