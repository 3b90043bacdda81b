/*
 * Shows the organisational-unit tree fetched through AppController and lets the user choose units
 * before opening PresentiAssentiListActivity with the date and flag received from the previous
 * screen. onCreate opens the local database, shows a progress dialog and starts the asynchronous
 * unit request. On success the response is stored in the controller, and loadContent, run after a
 * delay, parses it into UO objects and builds an AndroidTreeView through fillFolder. The accept
 * button reads the tree selection, stores it in the controller and forwards the "select" and
 * "check" extras. NotificationFromDb separately fills the table with notification rows grouped
 * under day headers.
 */
package com.eldefen.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.eldefen.app.api.RetrievedPLHttpJSONDetail;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.classes.UO;
import com.eldefen.app.classes.UOAlbero;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.IconTreeItemHolder;
import com.eldefen.app.util.ProfileHolder;
import com.eldefen.app.util.SelectableHeaderHolder;
import com.eldefen.app.util.SelectableItemHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresentiAssentiActivity extends AppCompatActivity {
	private ProgressBar bar;
	public String impianto;
	/**
	 * Cursor over the authorization rows, positioned on the first row by onCreate.
	 */
	public Cursor firstAutorizzazione;
	public Context ctx;
	public TableLayout table;
	protected MyDatabase db ;
    private AppController mController;
	public String codice_autorizzazione;
	/**
	 * Replaced by loadContent once data arrives. Until then it is the empty tree made at the end
	 * of onCreate, so accept sees no selection and shows the warning.
	 */
	private AndroidTreeView tView;
	public String[] menuItems;
	SweetAlertDialog alertTimb;
	private RelativeLayout containerView;
	/**
	 * Date string and flag handed over from PrePresentiAssentiActivity; both stay null when the
	 * intent has no extras and are passed on as received.
	 */
	private String selectDate;
	private Boolean check;
	final Context context = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The database stays open for the activity's lifetime, until onDestroy; NotificationFromDb
        // and the long-press delete use this same instance.
        db = new MyDatabase(getApplicationContext());
        db.open();
        firstAutorizzazione = db.getAutorizzazione();
        firstAutorizzazione.moveToFirst();


		setContentView(R.layout.presenti_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectDate = extras.getString("select");
            check = extras.getBoolean("check");
        }

		ImageView header = new ImageView(this.getApplicationContext());
		header.setImageResource(R.drawable.peoplelinkwhite);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
		ActionBar ab = getSupportActionBar();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ab.setHomeButtonEnabled(true);
        }
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle( getResources().getString(R.string.infomap_can_presenti_assenti));
        Drawable upArrow;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);

        }
        else{
            upArrow = ContextCompat.getDrawable(this,R.drawable.arrowleft);
        }
        upArrow.setColorFilter(ContextCompat.getColor(context, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		bar = (ProgressBar) findViewById(R.id.progressBar2);
		table =(TableLayout) findViewById(R.id.tableLayout);
		ctx = this;
		alertTimb = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText(getResources().getString(R.string.infomap_caricamento))
				.setContentText(getResources().getString(R.string.infomap_attendere));
        // Shown before the request starts; every callback path below either dismisses it or turns
        // it into an error dialog.
        alertTimb.show();
        mController = (AppController)getApplication();
        mController.getUnitaOrganizzative(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-successful response skips loading but still reaches the dismiss below,
                // leaving the tree empty.
                if(response.isSuccessful()){

                    RetrievedPLHttpJSONResult plResult = ((RetrievedPLHttpJSONResult) response.body());
                    RetrievedPLHttpJSONDetail result = plResult.getResult();

                    // Stored in the controller because loadContent reads it from there rather than
                    // from this callback.
                    mController.setRetrievedUO(result);
                    Log.e("PL", result+" Success");


                    // loadContent runs one second later and the dialog is dismissed a second after
                    // that, so the tree is in place before the progress dialog goes away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadContent();

                        }
                    }, 1000);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alertTimb != null) {
                            alertTimb.dismissWithAnimation();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                // After a second the progress dialog turns into an error dialog whose confirm
                // listener does nothing; the tree is never built on this path.
                new Handler().postDelayed(new Runnable() {


                    @Override
                    public void run() {

                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        alertTimb.setTitleText("Error!");
                        alertTimb.setContentText("");
                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sdDialog) {
                            }
                        });
                    }
                }, 1000);
            }

        });

		FloatingActionButton accept = (FloatingActionButton) this.findViewById(R.id.accept);

		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty selection only shows a warning and keeps the user on this screen.
				if(tView.getSelected().size() == 0 ){
                    SweetAlertDialog 	alertSelectedError = new SweetAlertDialog(PresentiAssentiActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.infomap_error_title))
                            .setContentText(String.valueOf(getResources().getText(R.string.infomap_non_selezionato)));
                    alertSelectedError.show();
                }
				else{
					List<UO> list = new ArrayList<>();
					// Each selected node carries, in its IconTreeItem, the UO it was built from,
					// so the selection maps straight back to units.
					for(IconTreeItemHolder.IconTreeItem item : tView.getSelectedValues(IconTreeItemHolder.IconTreeItem.class)){
						list.add(item.uo);
					}
					// The selection is shared through AppController rather than the intent; only
					// the date and flag travel as extras.
					mController.setSelectedUO(list);
					List<UO> selectedUO = mController.getSelectedUO();
					List<String> eidUO = new ArrayList<>();
					for(UO u: selectedUO){
						eidUO.add(u.eid);
					}
					Intent intent = new Intent(getBaseContext(),
							PresentiAssentiListActivity.class);
                    intent.putExtra("select",selectDate);
                    intent.putExtra("check",check);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				}
			}
		});
		// Placeholder empty tree so tView is not null before loadContent replaces it; it is never
		// added to a view.
		TreeNode root = TreeNode.root();
		tView = new AndroidTreeView(this, root);
		tView.setDefaultAnimation(true);

		tView.setSelectionModeEnabled(true);



	}

	void loadContent(){

		// Does nothing when no response has been stored.
		if(mController.getRetrievedUO() != null) {
			Gson gson = new Gson();
			// getResponse holds the JSON text that Gson maps onto UOAlbero, whose getUOs gives the
			// top-level units.
			UOAlbero albero = gson.fromJson(mController.getRetrievedUO().getResponse(), UOAlbero.class);
			// Con la gSon invece converto la stringa JSON in oggetti UO

			List<UO> uoList = albero.getUOs(); // Mi torna la lista delle mie uo

			TreeNode root = TreeNode.root();
			// A single non-selectable root folder labelled Unità Organizzativa holds all top-level
			// units.
			TreeNode folder = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_sd_storage, "Unità Organizzativa", null))
					.setViewHolder(new ProfileHolder(this));
			folder.setSelectable(false);

			for(UO uo : uoList){


				// A unit is selectable when its er or ers flag is set; units that are not
				// selectable still appear in the tree.
				boolean selectable = (uo.er || uo.ers);
				// At this level only a null child list makes a leaf, so a unit with an empty list
				// becomes a header with no children; fillFolder also treats empty lists as leaves.
				if(uo.getUOs()!= null){
					TreeNode folder2 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, uo.ed ,uo))
							.setViewHolder(new SelectableHeaderHolder(this, selectable));
					// Children of top-level units start with an indent of 3 spaces.
					fillFolder(folder2, uo.getUOs(),3);
					folder.addChildren(folder2);
				}else{
					folder.addChildren(new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, uo.ed,uo)).
							setViewHolder(new SelectableItemHolder(this, selectable)));
				}
			}

			root.addChildren(folder);
			// A new tree view replaces the placeholder, and each call adds one more view to the
			// container.
			tView = new AndroidTreeView(this, root);
			tView.setDefaultAnimation(true);

			tView.setSelectionModeEnabled(true);

			containerView = (RelativeLayout) findViewById(R.id.myrelative);

			containerView.addView(tView.getView());
		}
	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);



	}

	@Override
	public  boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.select, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Select all selects every node and expands the tree so the selection is visible; deselect
		// makes no change to expansion.
		if (item.getItemId() ==  R.id.action_select) {
			tView.selectAll(false);
			tView.expandAll();
		}
		else if (item.getItemId() ==  R.id.action_unselect) {

			tView.deselectAll();
		}


		// Home is checked on its own, and every item, handled or not, still falls through to
		// super.
		if (id == android.R.id.home) {
			this.finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		firstAutorizzazione.close();
		db.close();
		super.onDestroy();
	}

	/**
	 * Labels get spaces space characters plus one more before the unit name, and each nested level
	 * adds 3. Children of a top-level unit (spaces 3) show 4 leading spaces, their children 7, and
	 * so on. Recursion depth equals the depth of the UO hierarchy.
	 */
	private void fillFolder(TreeNode parent, List<UO> uoList,  int spaces) {
		char[] chars = new char[spaces];
		Arrays.fill(chars, ' ');
		String spacesS = new String(chars);
		// viene invocato ricorsivamente questo metodo sulle uo figlie
		for(UO uo : uoList) {
			boolean selectable = (uo.er || uo.ers);
			// A non-null, non-empty child list makes a header node whose children are filled
			// before it is attached to parent.
			if(uo.getUOs()!= null && uo.getUOs().size() > 0){
				TreeNode folder = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, spacesS + " "+ uo.ed ,uo))
						.setViewHolder(new SelectableHeaderHolder(this, selectable));
				fillFolder(folder, uo.getUOs(), spaces + 3);
				parent.addChildren(folder);
			}else{
				parent.addChildren(new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,spacesS +" "+ uo.ed ,uo)).setViewHolder(new SelectableItemHolder(this, selectable)));
			}
		}
	}

	/**
	 * Reads every notification row from the database on a background thread and posts each table
	 * change to the UI thread, so rows appear in cursor order.
	 */
	public class NotificationFromDb extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			Cursor cursor = db.getAllNotifiche();
			LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			// Captured as a final local so the posted Runnables can use it.
			final TableLayout tableFinal = table;

			// data per l'inserimento del "section"
			Calendar c = Calendar.getInstance ();
			// Zero never matches a real date, so the first row always gets a day header.
			int lastYear = 0;
			int lastMonth = 0;
			int lastDay = 0;
			try {
				while (cursor.moveToNext()) {
					// se è il primo elemento da inserire nella giornata allora la inserisco
					Date date = new Date();
					// Parsed with the pattern yyyyMMddhhss. When parsing fails the ParseException
					// is only printed and date keeps the current moment from new Date(), so the
					// row falls under today's header.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhss");
					try {
						date = simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("data")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// java.util.Date getters are offset: getYear counts from 1900 and getMonth
					// from 0, so both are corrected to calendar values.
					int year = date.getYear()+ 1900;
					int month = date.getMonth() + 1;
					int day = date.getDate();
					// A header is inserted whenever the day differs from the previous row, so rows
					// of one day must be adjacent in cursor order or the same day gets several
					// headers.
					if((year != lastYear) || (month != lastMonth) || (day != lastDay)){
						// se sono diversi quindi aggiungo la data come daySection nella list
						SimpleDateFormat newFormatDate = new SimpleDateFormat("EEEE, dd MMMM yyyy");
						// Full weekday name, two-digit day, full month name and year, in the
						// default locale.
						final String finalDate = newFormatDate.format(date);
						// Posted before the row Runnable below, and both go through the UI thread
						// queue in order, so the header lands above its first row.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TableRow row1_1 = new TableRow(ctx);
								View rowView = inflater.inflate(R.layout.section_timbratura, row1_1, true);
								row1_1.setWeightSum(1);
								TextView section = ((TextView) rowView.findViewById(R.id.section));
								section.setText(finalDate);
								tableFinal.addView(row1_1);
							}
						});
					}
					final String testo = cursor.getString(cursor.getColumnIndex("body"));
					final String titolo = cursor.getString(cursor.getColumnIndex("title"));
					final int IdNotifica = cursor.getInt(cursor.getColumnIndex("ID"));

					PresentiAssentiActivity. this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TableRow row1_1 = new TableRow(ctx);
							View rowView = inflater.inflate(R.layout.row_notifica,row1_1, true);
							row1_1.setWeightSum(1);

							TextView body = ((TextView) rowView.findViewById(R.id.body));
							TextView title = ((TextView) rowView.findViewById(R.id.title));
							body.setText(testo);
							title.setText(titolo);
							// The notification ID is kept as the row tag so the long-press handler
							// can delete the matching database row.
							row1_1.setTag(IdNotifica);
							row1_1.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(final View v) {

									// The row turns red at once and leaves the table when the 500
									// ms timer finishes, while the database delete below runs
									// immediately.
									v.setBackgroundColor(Color.RED);

									new CountDownTimer(500, 500) {
										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											tableFinal.removeView(v);
										}
									}.start();


									db.cancelNotificaFromID(String.valueOf(v.getTag()));

									// Returning false leaves the long press unconsumed.
									return false;
								}

							});
							tableFinal.addView(row1_1);
						}
					});
					lastYear =  year;
					lastMonth = month;
					lastDay = day;
				}
			}
			catch (Exception e) {
				// Any exception ends the loop, makes the table visible and still reports true;
				// rows already posted remain.
				PresentiAssentiActivity. this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tableFinal.setVisibility(View.VISIBLE);

					}
				});
				return true;

			}
			finally {
				cursor.close();
			}
			return true;
		}

	}


}
