/*
 * Builds and submits one request for the RichiestaDettaglio handed in through
 * setPassedRichiestaDettaglio, as one step of a material-stepper wizard. Each time the step
 * becomes visible, onStepVisible rebuilds the mode, duration and direction lists, wires the date
 * and time pickers, and resets the form. The pickers write the visible labels, the shared
 * Calendars fromDateCal and toDateCal, and the yyyyMMdd integers that the checks compare.
 * isOptional runs the checks; each failing check leaves its text in ERROR_MESSAGE, which error()
 * displays. When all checks pass, isOptional asks for confirmation and posts the save through
 * AppController.saveRichieste, turning one progress dialog into the result. The request object
 * must be set before the step is shown, because onStepVisible and drawCardLayout read it without
 * null checks.
 */
package com.eldefen.app.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.eldefen.app.AppController;
import com.eldefen.app.InserimentoRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.api.RetrievedPLHttpJSONDetail;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.api.parameters.PLHttpSaveRichiesteParameters;
import com.eldefen.app.classes.RichiestaDettaglio;
import com.eldefen.app.util.PLUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every ButterKnife-bound field below is null until onCreateView has called ButterKnife.bind, so
 * no method that touches the form may run before the view exists.
 */
public class SecondStepFragment extends AbstractStep {

    /**
     * Bundle key under which onSaveInstanceState stores step; nothing in this class reads it back.
     */
    private static final String CLICK = "click";
    /**
     * Starts at 1 and is not changed anywhere in this class, so nextIf keeps returning false.
     */
    private int step = 1;
    /**
     * Written by whichever check fails and read only by error(); a value from an earlier failure
     * stays until a later failure overwrites it.
     */
    private String ERROR_MESSAGE = "";
    /**
     * Set to true whenever a start date is picked or reset; from, to and check are public and not
     * read inside this class.
     */
    public boolean from = false;
    public boolean to = false;
    public boolean check = false;

    /**
     * Shared formatter that drops the time of day: a Calendar at 14:30 still formats as its date
     * followed by a literal T00:00:00, so only the day of fromDateCal and toDateCal reaches the
     * save parameters.
     */
    public static final SimpleDateFormat formatDateBE = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.getDefault());

    @BindView(R.id.logo_image)
    ImageView mLogoImage;
    @BindView(R.id.modalita_container)
    CardView mModalitaCard;
    @BindView(R.id.dallealle_view)
    LinearLayout mDalleAlleView;
    @BindView(R.id.data_container)
    CardView mDataCard;
    @BindView(R.id.nota_container)
    CardView mNoteCard;
    @BindView(R.id.timbratura_container)
    CardView mTimbraturaCard;


    /**
     * Looked up by hand in onCreateView instead of through ButterKnife; onStepVisible colours it
     * from the request's getCl value or from a fixed fallback colour.
     */
    View mBackgroundRound;
    @BindView(R.id.description_text)
    TextView mDescriptionText;
    @BindView(R.id.title_text)
    TextView mTitleText;


    /**
     * Positions are mode codes: codes from getLmc index into this list, and the saved mode is the
     * index of the chosen text in it, so prepareSpinnerArray must keep every entry at its slot.
     */
    List<String> arrayModalita = new ArrayList<>();
    /**
     * Indexed by the duration-type codes from getLtd; the index of the chosen item in this list is
     * sent as indexTime.
     */
    List<String> arrayDurata = new ArrayList<>();
    /**
     * Direction choices; index 0 counts as "nothing chosen" in checkVersoTimb, and the chosen
     * string itself is sent in the stamping save.
     */
    List<String> arrayVerso = new ArrayList<>();

    /**
     * Start-date label; it takes no typed input, and tapping it opens fromDatePickerDialog.
     */
    @BindView(R.id.data_inizio)
    EditText fromDate1;
    /**
     * Start date and time shared by both save paths; the date picker replaces it, and both time
     * pickers write hour and minute into it.
     */
    Calendar fromDateCal;
    /**
     * Start date as a yyyyMMdd number, built from padded year, month plus one and day: month index
     * 2 and day 5 of year Y become Y0305, which checkDateConsistency compares and parses back.
     */
    private int fromDateCheckInt;
    /**
     * End-date label, shown and editable only while the switch is on.
     */
    @BindView(R.id.data_fine)
    EditText toDate1;
    /**
     * End date and time; it gets the date from the end picker, or from the start date while the
     * switch is off, and the time from allePickerDialog.
     */
    Calendar toDateCal;
    /**
     * End date in the same yyyyMMdd number form as fromDateCheckInt.
     */
    private int toDateCheckInt;

    /**
     * Created anew on every onStepVisible call; the click listeners set up earlier in that method
     * reach them only after it has returned.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog dallePickerDialog;
    private TimePickerDialog allePickerDialog;

    /**
     * When on, the end date is picked on its own; when off, the end date follows every start-date
     * pick.
     */
    @BindView(R.id.checkBox)
    SwitchCompat checkbox;
    @BindView(R.id.spinner)
    MaterialSpinner mSpinner;
    @BindView(R.id.spinner_verso)
    MaterialSpinner mSpinnerVerso;
    @BindView(R.id.spinner_durata)
    MaterialSpinner mSpinnerDurata;
    @BindView(R.id.durata_view)
    LinearLayout mDurataView;
    @BindView(R.id.durata_text)
    EditText mDurataText;
    @BindView(R.id.dalle)
    EditText mDalle;
    @BindView(R.id.alle)
    EditText mAlle;
    @BindView(R.id.nota)
    EditText mNotaText;
    @BindView(R.id.data_timbratura)
    EditText mDataTimbratura;
    @BindView(R.id.dalle_timbratura)
    EditText mDalleTimbratura;



    /**
     * Supplies the allowed modes, durations, limits (tmin, tmax, tsuc, dmingg, dmaxgg), prefilled
     * values and labels for this step.
     */
    private RichiestaDettaglio passedRichiestaDettaglio;

    /**
     * Must be called before the step is shown, since onStepVisible dereferences the stored object
     * at once.
     */
    public void setPassedRichiestaDettaglio(RichiestaDettaglio passedRichiestaDettaglio) {
        this.passedRichiestaDettaglio = passedRichiestaDettaglio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.second_step_fragment, container, false);
        // Fills every @BindView field from this view; the form methods depend on this having run.
        ButterKnife.bind(this, view);
        mBackgroundRound = view.findViewById(R.id.back_icon);

        return view;
    }

    /**
     * Writes the weekday name, a comma and "dd MMMM yyyy" in the device locale, giving text of the
     * form "<weekday>, 05 <month> <year>"; only the date part of cal is shown.
     */
    private void updateLabel(EditText date, Calendar cal) {
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        date.setText(weekdayFormat.format(cal.getTime()) + ", " + dateFormat.format(cal.getTime()));
    }

    /**
     * Writes four digits with no separator, so 9:05 becomes "0905"; this is the exact form the
     * length checks and the substring parsing in checkTmax, checkTmin and checkTsucc expect.
     */
    private void updateTimeLabel(EditText time, Calendar cal) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", Locale.ITALIAN);
        time.setText(timeFormat.format(cal.getTime()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the unchanged step counter under CLICK.
        outState.putInt(CLICK, step);
    }

    @Override
    public String name() {
        // Needs arguments set on the fragment, because getArguments() is dereferenced directly; a
        // missing "position" gives "Tab 0".
        return "Tab " + getArguments().getInt("position", 0);
    }

    /**
     * Reruns the whole setup on every visit: the header colour comes from getCl when it is
     * non-empty, the note is cleared, both dates go back to today, the pickers and listeners are
     * recreated, and the mode list is rebuilt.
     */
    @Override
    public void onStepVisible() {
        // Each time step is visible here you can update the UI or similar
        if (passedRichiestaDettaglio.getCl() != null && !passedRichiestaDettaglio.getCl().isEmpty())
            mBackgroundRound.setBackgroundColor(Color.parseColor("#" + passedRichiestaDettaglio.getCl()));
        else
            mBackgroundRound.setBackgroundColor(Color.parseColor("#BDBDBD"));

        // Must come before listMc is built below, because that loop indexes arrayModalita by mode
        // code.
        prepareSpinnerArray();

        // The note is cleared on each visit, so a mandatory note has to be typed again after
        // leaving the step.
        mNotaText.setText("");

        // Without an input type these fields open no keyboard, so a tap reaches the click listener
        // that shows a picker.
        fromDate1.setInputType(InputType.TYPE_NULL);
        toDate1.setInputType(InputType.TYPE_NULL);
        // The start picker tests toDate1.isEnabled() to decide whether the end date should copy
        // the start, so the enabled state carries meaning beyond appearance.
        toDate1.setEnabled(false);
        toDate1.setAlpha(0.1f);
        toDate1.setVisibility(View.GONE);
        // The duration and time-range sections stay hidden until the chosen mode asks for them
        // further down.
        mDurataView.setVisibility(View.GONE);
        mDalleAlleView.setVisibility(View.GONE);

        // fromDatePickerDialog is assigned later in this method; the lambda reads the field only
        // when clicked, so the order is safe.
        fromDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });

        // The stamping date uses the same picker as the start date, so choosing it also moves
        // fromDate1, fromDateCal and, while the switch is off, the end date.
        mDataTimbratura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });


        // Reachable only while toDate1 is visible, which means only while the switch is on.
        toDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePickerDialog.show();
            }
        });

        // Start of the time range; the chosen time is also written into fromDateCal.
        mDalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallePickerDialog.show();
            }
        });

        // End of the time range; the chosen time is also written into toDateCal.
        mAlle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allePickerDialog.show();
            }
        });

        // The stamping time shares dallePickerDialog with mDalle, so picking it fills both labels
        // and sets fromDateCal's hour and minute.
        mDalleTimbratura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallePickerDialog.show();
            }
        });

        // A snapshot of the current moment, used for the pickers' initial values and for resetting
        // both dates to today.
        Calendar newCalendar = Calendar.getInstance();
        // The start picker opens on today; its callback refreshes the start labels, the check
        // number and fromDateCal, and copies them to the end while the end date is disabled.
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only year, month and day change here; the time of day from getInstance stays,
                // which is fine because updateLabel shows just the date.
                newDate.set(year, monthOfYear, dayOfMonth);
                updateLabel(fromDate1, newDate);
                // The stamping label is refreshed too, since both fields show the same start day.
                updateLabel(mDataTimbratura, newDate);

                // The picker's month is zero-based, hence the plus one before padding into the
                // yyyyMMdd number.
                String dateS = PLUtils.pad(year) + PLUtils.pad(monthOfYear + 1) + PLUtils.pad(dayOfMonth);
                fromDateCheckInt = Integer.parseInt(dateS);

                from = true;
                // A fresh Calendar takes the current time of day, so an hour picked with
                // dallePickerDialog before the date is replaced by the current time.
                fromDateCal = Calendar.getInstance();
                fromDateCal.set(Calendar.YEAR, year);
                fromDateCal.set(Calendar.MONTH, monthOfYear);
                fromDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // With the switch off, the end date is kept equal to the start date: check number,
                // label, Calendar and the end picker's default all copy the start.
                if (!toDate1.isEnabled()) {
                    toDateCheckInt = fromDateCheckInt;
                    updateLabel(toDate1, newDate);
                    updateLabel(mDataTimbratura, newDate);

                    // toDateCal is a separate instance, so later time changes on fromDateCal do
                    // not move it.
                    toDateCal = Calendar.getInstance();
                    toDateCal.set(Calendar.YEAR, year);
                    toDateCal.set(Calendar.MONTH, monthOfYear);
                    toDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // When the switch is later turned on, the end picker opens on the start day
                    // instead of the day it was created with.
                    toDatePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
                }
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        // Changes only the end-side state, and only after the user has enabled the end date.
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                updateLabel(toDate1, newDate);

                String dateS = PLUtils.pad(year) + PLUtils.pad(monthOfYear + 1) + PLUtils.pad(dayOfMonth);
                // Same yyyyMMdd encoding as the start date, so the two integers compare in
                // calendar order.
                toDateCheckInt = Integer.parseInt(dateS);

                to = true;

                // A new Calendar again takes the current time of day, so an end time set earlier
                // with allePickerDialog is replaced.
                toDateCal = Calendar.getInstance();
                toDateCal.set(Calendar.YEAR, year);
                toDateCal.set(Calendar.MONTH, monthOfYear);
                toDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        // 24-hour time picker for the start; it writes both start-time labels and fromDateCal's
        // hour and minute.
        dallePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                updateTimeLabel(mDalle, newDate);
                updateTimeLabel(mDalleTimbratura, newDate);

                // fromDateCal is never null here, because onStepVisible assigns it further down
                // before any dialog can be shown.
                fromDateCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                fromDateCal.set(Calendar.MINUTE, minute);
            }

        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);


        // 24-hour time picker for the range end; it writes mAlle and toDateCal.
        allePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                updateTimeLabel(mAlle, newDate);

                toDateCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                toDateCal.set(Calendar.MINUTE, minute);
            }

        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);


        // Keeps check in step with the switch and turns the end-date field on or off.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked: the end date becomes visible and can be picked independently of the
                // start.
                if (isChecked) {
                    toDate1.setEnabled(true);
                    check = isChecked;
                    toDate1.setAlpha(1f);
                    toDate1.setVisibility(View.VISIBLE);
                } else {
                    // Unchecked: the end date is hidden and made to follow the start again.
                    toDate1.setEnabled(false);
                    check = isChecked;
                    toDate1.setAlpha(0.1f);
                    toDate1.setVisibility(View.GONE);

                    // the end date follows the start date again, on its own calendar
                    Calendar newDate = Calendar.getInstance();
                    // Copies only the start's year, month and day; the time of day of newDate is
                    // the current time, not fromDateCal's.
                    newDate.set(fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH), fromDateCal.get(Calendar.DAY_OF_MONTH));
                    updateLabel(toDate1, newDate);

                    String dateS = PLUtils.pad(newDate.get(Calendar.YEAR)) + PLUtils.pad(newDate.get(Calendar.MONTH) + 1) + PLUtils.pad(newDate.get(Calendar.DAY_OF_MONTH));
                    // Recomputes the end check number so checkDateConsistency sees equal dates
                    // while the switch is off.
                    toDateCheckInt = Integer.parseInt(dateS);

                    to = true;
                    // Assigns the new Calendar instead of fromDateCal itself, keeping the two
                    // objects distinct.
                    toDateCal = newDate;

                }
            }
        });
        // inizialize date

        Calendar newDate = Calendar.getInstance();
        // Today's date, used for the start label, the check number and possibly fromDateCal.
        newDate.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
        newDate.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
        newDate.set(Calendar.DAY_OF_MONTH, newCalendar.get(Calendar.DAY_OF_MONTH));
        // The start label shows today after every visit, whatever was picked before.
        updateLabel(fromDate1, newDate);
        // The timbratura date shows no earlier pick: it is picked again, as fromDateCal's day
        // goes back to today below.
        mDataTimbratura.setText("");
        String dateS = PLUtils.pad(newCalendar.get(Calendar.YEAR)) + PLUtils.pad(newCalendar.get(Calendar.MONTH) + 1) + PLUtils.pad(newCalendar.get(Calendar.DAY_OF_MONTH));
        // Same yyyyMMdd encoding as the picker callbacks, taken from today.
        fromDateCheckInt = Integer.parseInt(dateS);
        from = true;

        // fromDateCal's day goes back to today, as the label and check value do. When a
        // timbratura time has been entered, the time set in an earlier visit is kept.
        if (mDalleTimbratura.getText().length() == 0)
            fromDateCal = newDate;
        else
            fromDateCal.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        // The end date is also reset to today regardless of the switch, so after a visit both
        // dates are equal and count as one day.
        Calendar newToDate = Calendar.getInstance();
        newToDate.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
        newToDate.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
        newToDate.set(Calendar.DAY_OF_MONTH, newCalendar.get(Calendar.DAY_OF_MONTH));
        updateLabel(toDate1, newToDate);
        String toDateS = PLUtils.pad(newCalendar.get(Calendar.YEAR)) + PLUtils.pad(newCalendar.get(Calendar.MONTH) + 1) + PLUtils.pad(newCalendar.get(Calendar.DAY_OF_MONTH));
        toDateCheckInt = Integer.parseInt(toDateS);
        to = true;

        // toDateCal is replaced, discarding any end time set on an earlier visit.
        toDateCal = newToDate;

        // Direction list starts on index 0, which checkVersoTimb rejects, so a direction must be
        // chosen for the mode that shows it.
        mSpinnerVerso.setItems(arrayVerso);
        mSpinnerVerso.setSelectedIndex(0);

        // One display text per allowed mode code from getLmc; codes 5 to 10 map to empty strings,
        // and any code above 12 falls outside arrayModalita.
        final List<String> listMc = new ArrayList<>();
        for (Integer mc : passedRichiestaDettaglio.getLmc()) {
            listMc.add(arrayModalita.get(mc));
        }
        // When tp is 2 and no modes are listed, the entry at position 11 is offered as the only
        // choice; listMc.get(0) below needs at least one entry.
        if (passedRichiestaDettaglio.getTp() == 2 && passedRichiestaDettaglio.getLmc().size() == 0)
            listMc.add(arrayModalita.get(11));
        // The spinner holds display texts, so every later test recovers the mode by comparing
        // strings, not codes.
        mSpinner.setItems(listMc);
        mSpinner.setSelectedIndex(0);


        // Applies the visibility rules for the chosen mode; the stamping card is switched on here
        // only for the entries at positions 11 and 12.
        mSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                //This is the callback when the user selects an item.
                if (listMc.get(position).equals(arrayModalita.get(1))) {
                    // Duration mode: the duration section is shown and prefilled from getDvd when
                    // the request supplies it.
                    mDurataView.setVisibility(View.VISIBLE);
                    if (passedRichiestaDettaglio.getDvd() != null && !passedRichiestaDettaglio.getDvd().equals("")) {
                        mDurataText.setText(passedRichiestaDettaglio.getDvd());
                    }
                    // setItems runs on every pass of the loop; the last call leaves the full list,
                    // so an empty getLtd leaves the spinner's earlier items in place.
                    final List<String> listD = new ArrayList<>();
                    for (Integer mc : passedRichiestaDettaglio.getLtd()) {
                        listD.add(arrayDurata.get(mc));
                        mSpinnerDurata.setItems(listD);
                    }
                    // getTdvd is treated as one-based: a value of 2 selects index 1, while null or
                    // 0 leaves the selection as it was.
                    if (passedRichiestaDettaglio.getTdvd() != null && passedRichiestaDettaglio.getTdvd() != 0)
                        mSpinnerDurata.setSelectedIndex(passedRichiestaDettaglio.getTdvd() - 1);
                } else {
                    mDurataView.setVisibility(View.GONE);
                }
                // Time-range mode: the start and end fields are shown and prefilled from getIvd
                // and getFvd when present.
                if (listMc.get(position).equals(arrayModalita.get(2))) {
                    mDalleAlleView.setVisibility(View.VISIBLE);
                    if (passedRichiestaDettaglio.getIvd() != null && !passedRichiestaDettaglio.getIvd().equals("")) {
                        mDalle.setText(passedRichiestaDettaglio.getIvd());
                    }
                    if (passedRichiestaDettaglio.getFvd() != null && !passedRichiestaDettaglio.getFvd().equals("")) {
                        mAlle.setText(passedRichiestaDettaglio.getFvd());
                    }
                } else {
                    mDalleAlleView.setVisibility(View.GONE);
                }
                // The stamping entries use neither duration nor range, so both sections are hidden
                // again whatever the earlier tests did.
                if (listMc.get(position).equals(arrayModalita.get(11)) ||
                        listMc.get(position).equals(arrayModalita.get(12))) {
                    mDalleAlleView.setVisibility(View.GONE);
                    mDurataView.setVisibility(View.GONE);
                }
                // The entry at position 12 needs only a date, so the stamping time and direction
                // are hidden.
                if (listMc.get(position).equals(arrayModalita.get(12))) {
                    mTimbraturaCard.setVisibility(View.VISIBLE);
                    mDalleTimbratura.setVisibility(View.GONE);
                    mSpinnerVerso.setVisibility(View.GONE);
                }
                // The entry at position 11 also needs a time and a direction.
                if (listMc.get(position).equals(arrayModalita.get(11))) {
                    mTimbraturaCard.setVisibility(View.VISIBLE);
                    mDalleTimbratura.setVisibility(View.VISIBLE);
                    mSpinnerVerso.setVisibility(View.VISIBLE);
                }
            }
        });

        // integrity data
        mDurataView.setVisibility(View.GONE);
        // Applies the same rules to the first entry, which is what the spinner shows on entry;
        // unlike the listener, a getTdvd of 0 selects index 0 here.
        mDalleAlleView.setVisibility(View.GONE);
        if (listMc.get(0).equals(arrayModalita.get(1))) {
            mDurataView.setVisibility(View.VISIBLE);
            if (passedRichiestaDettaglio.getDvd() != null && !passedRichiestaDettaglio.getDvd().equals("")) {
                mDurataText.setText(passedRichiestaDettaglio.getDvd());
            }
            final List<String> listD = new ArrayList<>();
            for (Integer mc : passedRichiestaDettaglio.getLtd()) {
                listD.add(arrayDurata.get(mc));
                mSpinnerDurata.setItems(listD);
            }
            // A null getTdvd leaves the duration spinner's selection untouched.
            if (passedRichiestaDettaglio.getTdvd() != null) {
                if (passedRichiestaDettaglio.getTdvd() != 0)
                    mSpinnerDurata.setSelectedIndex(passedRichiestaDettaglio.getTdvd() - 1);
                else
                    mSpinnerDurata.setSelectedIndex(0);
            }
        } else if (listMc.get(0).equals(arrayModalita.get(2))) {
            mDalleAlleView.setVisibility(View.VISIBLE);
            if (passedRichiestaDettaglio.getIvd() != null && !passedRichiestaDettaglio.getIvd().equals("")) {
                mDalle.setText(passedRichiestaDettaglio.getIvd());
            }
            if (passedRichiestaDettaglio.getFvd() != null && !passedRichiestaDettaglio.getFvd().equals("")) {
                mAlle.setText(passedRichiestaDettaglio.getFvd());
            }
        } else if (listMc.get(0).equals(arrayModalita.get(11)) ||
                listMc.get(0).equals(arrayModalita.get(12))) {
            mDalleAlleView.setVisibility(View.GONE);
            mDurataView.setVisibility(View.GONE);
        }
        // toDate1 was disabled above, but the switch may still be on from an earlier visit, so the
        // end field is brought back into line with it.
        if (checkbox.isChecked()) {
            toDate1.setEnabled(true);
            check = checkbox.isChecked();
            toDate1.setAlpha(1f);
            toDate1.setVisibility(View.VISIBLE);
        } else {
            toDate1.setEnabled(false);
            check = checkbox.isChecked();
            toDate1.setAlpha(0.1f);
            toDate1.setVisibility(View.GONE);
        }

        // getC and getD are dereferenced directly, so both must be non-null.
        mDescriptionText.setText("[" + passedRichiestaDettaglio.getC().toUpperCase() + "]");
        mTitleText.setText(passedRichiestaDettaglio.getD().toUpperCase());
        // Runs last so the tp-based card layout overrides the card visibility set earlier in this
        // method.
        drawCardLayout();
    }

    /**
     * Starts from a default of logo, mode and date cards shown and stamping card hidden, then
     * adjusts by tp: 2 swaps the date card for the stamping card, and an unlisted tp makes the
     * logo INVISIBLE, which keeps its space.
     */
    private void drawCardLayout() {
        mLogoImage.setVisibility(View.VISIBLE);
        mTimbraturaCard.setVisibility(View.GONE);
        mModalitaCard.setVisibility(View.VISIBLE);
        mDataCard.setVisibility(View.VISIBLE);

        switch (passedRichiestaDettaglio.getTp()) {
            case 1:
                mLogoImage.setImageResource(R.drawable.voce);
                break;
            case 2:
                mLogoImage.setImageResource(R.drawable.timbratura);
                mDataCard.setVisibility(View.GONE);
                mTimbraturaCard.setVisibility(View.VISIBLE);
                break;
            case 5:
                mLogoImage.setImageResource(R.drawable.autorizzazione_straordinaria);
                break;
            case 7:
                mLogoImage.setImageResource(R.drawable.certificato_a_ore);
                break;
            case 8:
                mLogoImage.setImageResource(R.drawable.autorizzazione_straordinaria);
                break;
            case 9:
                mLogoImage.setImageResource(R.drawable.autorizzazione_straordinaria);
                break;
            default:
                mLogoImage.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Rebuilds the three lists from string resources; clearing first stops repeated visits from
     * appending duplicates, and the empty entries at 5 to 10 keep 11 and 12 at their code
     * positions.
     */
    private void prepareSpinnerArray() {
        arrayModalita.clear();
        arrayModalita.add(0, getResources().getString(R.string.infomap_modalita_0));
        arrayModalita.add(1, getResources().getString(R.string.infomap_modalita_1));
        arrayModalita.add(2, getResources().getString(R.string.infomap_modalita_2));
        arrayModalita.add(3, getResources().getString(R.string.infomap_modalita_3));
        arrayModalita.add(4, getResources().getString(R.string.infomap_modalita_4));
        arrayModalita.add(5, "");
        arrayModalita.add(6, "");
        arrayModalita.add(7, "");
        arrayModalita.add(8, "");
        arrayModalita.add(9, "");
        arrayModalita.add(10, "");
        arrayModalita.add(11, getResources().getString(R.string.infomap_modalita_11));
        arrayModalita.add(12, getResources().getString(R.string.infomap_modalita_12));

        arrayDurata.clear();
        arrayDurata.add(0, getResources().getString(R.string.infomap_tipologia_0));
        arrayDurata.add(1, getResources().getString(R.string.infomap_tipologia_1));
        arrayDurata.add(2, getResources().getString(R.string.infomap_tipologia_2));

        arrayVerso.clear();
        arrayVerso.add(0, getResources().getString(R.string.infomap_timbratura_0));
        arrayVerso.add(1, getResources().getString(R.string.infomap_timbratura_1));
        arrayVerso.add(2, getResources().getString(R.string.infomap_timbratura_2));
    }

    /**
     * Only logs; no state moves between steps here.
     */
    @Override
    public void onNext() {
        System.out.println("onNext");
    }

    /**
     * Only logs.
     */
    @Override
    public void onPrevious() {
        System.out.println("onPrevious");

    }

    /**
     * Always false while step stays at 1.
     */
    @Override
    public boolean nextIf() {
        return step > 1;
    }

    /**
     * Validates the form for the chosen mode and, when valid, shows a confirmation whose positive
     * button starts the save; true means that dialog was shown, not that anything was saved,
     * because the save runs later and asynchronously.
     */
    @Override
    public boolean isOptional() {
        boolean result = true;


        // Duration mode: the duration text must be a valid HHmm before checkTmax, checkTmin and
        // checkTsucc parse it.
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1)))
            if (!checkDurataConsistency()) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_durata_incongruente);
                result = false;
                return result;
            }

        // Time-range mode: both times must be four characters before the limit checks parse them
        // with substring.
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_2)))
            if (!checkDalleAlleConsistency()) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_dalle_alle);
                result = false;
                return result;
            }

        // Every mode other than positions 11 and 12 takes the date-range path; indexOf returns the
        // first match, which decides the position for repeated texts.
        if (!(arrayModalita.indexOf(mSpinner.getItems().get(mSpinner.getSelectedIndex())) == 11) && !(arrayModalita.indexOf(mSpinner.getItems().get(mSpinner.getSelectedIndex())) == 12)) {
            // checkNoteMandatory runs only if the dates pass; each writes its own ERROR_MESSAGE.
            result = checkDateConsistency() && checkNoteMandatory();


            if (result) {
                // Short-circuit order: checkTmin runs only if checkTmax passes, so ERROR_MESSAGE
                // names the first limit broken.
                result = (checkTmax()) && (checkTmin()) && (checkTsucc());
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.infomap_inserimento_conferma_title));

                    // The confirmation text names the duration or the time range when the mode has
                    // one, otherwise just the request.
                    if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1)))
                        builder.setMessage(getResources().getString(R.string.infomap_inserimento_salvataggio_part1) + " " + passedRichiestaDettaglio.getD().toUpperCase() + " " + getResources().getString(R.string.infomap_inserimento_salvataggio_di_durata) + " " + mDurataText.getText().toString() + "?");
                    else if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_2)))
                        builder.setMessage(getResources().getString(R.string.infomap_inserimento_salvataggio_part1) + " " + passedRichiestaDettaglio.getD().toUpperCase() + " " + getResources().getString(R.string.infomap_inserimento_salvataggio_dalle) + " " + mDalle.getText().toString() + " " + getResources().getString(R.string.infomap_inserimento_salvataggio_alle) + " " + mAlle.getText().toString() + " ?");
                    else
                        builder.setMessage(getResources().getString(R.string.infomap_inserimento_salvataggio_part1) + " " + passedRichiestaDettaglio.getD() + " ?");

                    builder.setPositiveButton(getResources().getString(R.string.infomap_si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Looked up at click time, since the save goes through the
                                    // application object.
                                    final AppController myApp = (AppController) getActivity().getApplication();

                                    // One progress dialog is kept in alertTimb and later switched
                                    // to success or error, rather than opening a second dialog.
                                    final SweetAlertDialog alertTimb = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                                            .setTitleText(getResources().getString(R.string.infomap_inserimento_salvataggio_richiesta))
                                            .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
                                    alertTimb.show();

                                    // Only the days reach the server, because formatDateBE writes
                                    // a fixed midnight.
                                    String fromDateBE = formatDateBE.format(fromDateCal.getTime());
                                    String toDateBE = formatDateBE.format(toDateCal.getTime());

                                    // indexTime stays 0 when the duration spinner has no items;
                                    // otherwise it is the position of the chosen text in
                                    // arrayDurata.
                                    int indexTime = 0;
                                    if (mSpinnerDurata != null && mSpinnerDurata.getItems() != null) {
                                        if (mSpinnerDurata.getItems().size() != 0)
                                            indexTime = arrayDurata.indexOf(mSpinnerDurata.getItems().get(mSpinnerDurata.getSelectedIndex()));
                                    }

                                    // In duration mode the duration goes in the start slot and "0"
                                    // in the end slot; other modes send the two range fields as
                                    // they stand.
                                    String dalle = mDalle.getText().toString();
                                    String alle = mAlle.getText().toString();
                                    if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1))) {
                                        dalle = mDurataText.getText().toString();
                                        alle = "0";
                                    }

                                    // The mode is sent as its position in arrayModalita, and the
                                    // direction argument is empty on this path.
                                    myApp.saveRichieste(new PLHttpSaveRichiesteParameters(passedRichiestaDettaglio, getActivity(), dalle, alle,
                                            arrayModalita.indexOf(mSpinner.getItems().get(mSpinner.getSelectedIndex())), indexTime, fromDateBE, toDateBE, mNotaText.getText().toString(), ""), new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            // Success needs both a successful HTTP response and a
                                            // status code of 200 inside the returned result.
                                            if (response.isSuccessful()) {
                                                final RetrievedPLHttpJSONDetail tree = ((RetrievedPLHttpJSONResult) response.body()).getResult();

                                                Log.e("PL", tree + " Success");

                                                if (tree.getStatusCode() == 200) {
                                                    // new Handler() binds to the looper of the callback
                                                    // thread; the one-second delay lets the progress
                                                    // state show before it turns into the result.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                                            alertTimb.setTitleText("Success!");
                                                            alertTimb.setContentText(getResources().getString(R.string.infomap_richiesta_effettuata));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    ((InserimentoRichiesteActivity) getActivity()).onBackPressed();
                                                                    alertTimb.dismissWithAnimation();
                                                                }
                                                            });
                                                        }
                                                    }, 1000L);
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                            alertTimb.setTitleText("Error!");
                                                            // Shows the server's error text when given,
                                                            // otherwise a generic resource message.
                                                            alertTimb.setContentText((tree.getErrorMsg() != null) ? tree.getErrorMsg() : getResources().getString(R.string.infomap_problem_server));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    alertTimb.dismissWithAnimation();
                                                                }
                                                            });
                                                        }
                                                    }, 1000L);
                                                }

                                            } else {
                                                // A non-successful HTTP response shows an error with
                                                // empty content text.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                        alertTimb.setTitleText("Error!");
                                                        alertTimb.setContentText("");
                                                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                alertTimb.dismissWithAnimation();
                                                            }
                                                        });
                                                    }
                                                }, 1000L);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Throwable t) {
                                            // A transport failure shows the same empty error as an
                                            // unsuccessful response.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                    alertTimb.setTitleText("Error!");
                                                    alertTimb.setContentText("");
                                                    alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            alertTimb.dismissWithAnimation();
                                                        }
                                                    });
                                                }
                                            }, 1000L);
                                        }
                                    });

                                }
                            });
                    // Cancelling only closes the dialog; nothing is sent, yet isOptional has
                    // already returned true.
                    builder.setNegativeButton("cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }

                // Reached only after all checks passed, so it returns true once the dialog is up.
                return result;
            }

            // Reached when the date or note check failed; that check already set ERROR_MESSAGE.
            result = false;
            return result;
        } else if (arrayModalita.indexOf(mSpinner.getItems().get(mSpinner.getSelectedIndex())) == 11) {
            // The stamping time must be four characters, as written by updateTimeLabel.
            if (!checkAlleTimbConsistency()) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_orario_timb);
                result = false;
                return result;
            }

            // checkVersoTimb writes its own ERROR_MESSAGE.
            if (!checkVersoTimb()) {
                result = false;
                return result;
            }
        }

        // Both stamping entries need a date; onStepVisible clears this label, so a date has to be
        // picked on each visit.
        if (!checkDataTimbConsistency()) {
            ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_data_timb);
            result = false;
            return result;
        }

        // A failing note check returns false with its own ERROR_MESSAGE already set.
        if (checkNoteMandatory()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.infomap_inserimento_conferma_title));
            // The confirmation quotes the stamping date and time exactly as shown in their fields.
            builder.setMessage(getResources().getString(R.string.infomap_inserimento_salvataggio_part1) + " " + passedRichiestaDettaglio.getD().toUpperCase() + " "
                    + getResources().getString(R.string.infomap_inserimento_salvataggio_part2) + " " + mDataTimbratura.getText().toString() + " "
                    + getResources().getString(R.string.infomap_inserimento_salvataggio_part3) + " " + mDalleTimbratura.getText().toString() + "?");
            builder.setPositiveButton(getResources().getString(R.string.infomap_si),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final AppController myApp = (AppController) getActivity().getApplication();

                            final SweetAlertDialog alertTimb = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.infomap_inserimento_salvataggio_richiesta))
                                    .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
                            alertTimb.show();

                            // Start and end are both taken from fromDateCal, so a stamping request
                            // always covers a single day.
                            String fromDateBE = formatDateBE.format(fromDateCal.getTime());
                            String toDateBE = formatDateBE.format(fromDateCal.getTime());

                            // Sends the stamping time as the start, an empty end, duration index 0
                            // and the chosen direction text.
                            String dalle = mDalleTimbratura.getText().toString();

                            myApp.saveRichieste(new PLHttpSaveRichiesteParameters(passedRichiestaDettaglio, getActivity(), dalle, "",
                                            arrayModalita.indexOf(mSpinner.getItems().get(mSpinner.getSelectedIndex())), 0, fromDateBE, toDateBE, mNotaText.getText().toString(), arrayVerso.get(mSpinnerVerso.getSelectedIndex()))
                                    , new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            if (response.isSuccessful()) {
                                                final RetrievedPLHttpJSONDetail tree = ((RetrievedPLHttpJSONResult) response.body()).getResult();

                                                Log.e("PL", tree + " Success");

                                                // As in the other save path, success is decided by
                                                // the result's status code.
                                                if (tree.getStatusCode() == 200) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                                            alertTimb.setTitleText("Success!");
                                                            alertTimb.setContentText(getResources().getString(R.string.infomap_richiesta_effettuata));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    ((InserimentoRichiesteActivity) getActivity()).onBackPressed();
                                                                    alertTimb.dismissWithAnimation();
                                                                }
                                                            });
                                                        }
                                                    }, 1000L);
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                            alertTimb.setTitleText("Error!");
                                                            alertTimb.setContentText((tree.getErrorMsg() != null) ? tree.getErrorMsg() : getResources().getString(R.string.infomap_problem_server));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    alertTimb.dismissWithAnimation();
                                                                }
                                                            });
                                                        }
                                                    }, 1000L);
                                                }

                                            } else {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                        alertTimb.setTitleText("Error!");
                                                        alertTimb.setContentText("");
                                                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                alertTimb.dismissWithAnimation();
                                                            }
                                                        });
                                                    }
                                                }, 1000L);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Throwable t) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                    alertTimb.setTitleText("Error!");
                                                    alertTimb.setContentText("");
                                                    alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            alertTimb.dismissWithAnimation();
                                                        }
                                                    });
                                                }
                                            }, 1000L);
                                        }
                                    });
                        }
                    });
            // As on the other path, cancelling sends nothing.
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // True here means the confirmation was shown, not that the save succeeded.
            result = true;
            return result;
        } else {
            // The only failure left here is the note check, which set ERROR_MESSAGE itself.
            result = false;
            return result;
        }
    }

    /**
     * Shows whatever ERROR_MESSAGE the last failing check left and returns the error title text.
     */
    @Override
    public String error() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.infomap_error_title))
                .setContentText(ERROR_MESSAGE)
                .show();
        // The returned text is the title only; the detail is shown in the dialog.
        return getResources().getString(R.string.infomap_error_title);
    }

    /**
     * Fixed text, independent of the request.
     */
    @Override
    public String optional() {
        return "You can skip";
    }

    /**
     * Fails only when getNo marks the note as required and the note field is empty.
     */
    private boolean checkNoteMandatory() {

        if (passedRichiestaDettaglio.getNo()) {
            if (mNotaText.getText().length() == 0) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_nota_obbligatoria);
                return false;
            }
        }
        return true;

    }

    /**
     * Index 0 of arrayVerso counts as no direction chosen.
     */
    private boolean checkVersoTimb() {
        if (mSpinnerVerso.getSelectedIndex() == 0) {
            ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_verso_obbligatorio);
            return false;
        }
        return true;
    }

    /**
     * This requires the start and end times to be exactly four characters. Their digit ranges are
     * not checked here.
     */
    private boolean checkDalleAlleConsistency() {
        // An empty start time fails first; the remaining tests require four characters in each
        // field.
        if (mDalle.getText().length() == 0)
            return false;
        if (mAlle.getText().length() != 4)
            return false;
        if (mDalle.getText().length() != 4)
            return false;
        if (mAlle.getText().length() != 4)
            return false;
        return true;
    }

    /**
     * The stamping time must be present and exactly four characters long.
     */
    private boolean checkAlleTimbConsistency() {
        if (mDalleTimbratura.getText().length() == 0)
            return false;
        if (mDalleTimbratura.getText().length() != 4)
            return false;
        return true;
    }

    /**
     * Only checks that a stamping date label has been filled; the date itself is already in
     * fromDateCal.
     */
    private boolean checkDataTimbConsistency() {
        if (mDataTimbratura.getText().length() == 0)
            return false;
        return true;
    }

    /**
     * Accepts exactly four characters read as HHmm with hours up to 23 and minutes up to 59:
     * "0130" passes, while "2400" and "0175" fail.
     */
    private boolean checkDurataConsistency() {
        if (mDurataText.getText().length() == 0)
            return false;
        if (mDurataText.getText().length() != 4)
            return false;
        if (Integer.parseInt(mDurataText.getText().subSequence(0, 2).toString()) > 23)
            return false;
        if (Integer.parseInt(mDurataText.getText().subSequence(2, 4).toString()) > 59)
            return false;
        return true;
    }


    /**
     * Compares the requested minutes with getTmax, and a null limit lets it pass; duration "0130"
     * is 1*60+30 = 90 minutes, so a tmax of 60 fails.
     */
    private boolean checkTmax() {
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1))) {
            int result = Integer.parseInt(mDurataText.getText().subSequence(0, 2).toString()) * 60 + Integer.parseInt(mDurataText.getText().subSequence(2, 4).toString());
            if (passedRichiestaDettaglio.getTmax() != null)
                if (result > passedRichiestaDettaglio.getTmax()) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_durata_massima) +
                            " " + passedRichiestaDettaglio.getTmax() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                    return false;
                }
        }
        // For a time range both times are placed on today; an end earlier than the start moves to
        // the next day, so 2300 to 0100 counts as 120 minutes.
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_2))) {
            Calendar fromDalle = Calendar.getInstance();
            fromDalle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mDalle.getText().subSequence(0, 2).toString()));
            fromDalle.set(Calendar.MINUTE, Integer.parseInt(mDalle.getText().subSequence(2, 4).toString()));
            Calendar fromAlle = Calendar.getInstance();
            fromAlle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mAlle.getText().subSequence(0, 2).toString()));
            fromAlle.set(Calendar.MINUTE, Integer.parseInt(mAlle.getText().subSequence(2, 4).toString()));

            if (fromAlle.before(fromDalle)) {
                fromAlle.add(Calendar.DATE, 1);
            }
            // Milliseconds are turned into whole minutes; equal start and end give 0.
            long diff = fromAlle.getTime().getTime() - fromDalle.getTime().getTime(); //result in millis
            int result = (int) (diff / 1000) / 60;
            if (passedRichiestaDettaglio.getTmax() != null)
                if (result > passedRichiestaDettaglio.getTmax()) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_durata_massima) +
                            " " + passedRichiestaDettaglio.getTmax() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                    return false;
                }
        }

        return true;
    }

    /**
     * Same minute counts as checkTmax, tested against the lower bound getTmin; a null limit lets
     * it pass.
     */
    private boolean checkTmin() {
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1))) {
            int result = Integer.parseInt(mDurataText.getText().subSequence(0, 2).toString()) * 60 + Integer.parseInt(mDurataText.getText().subSequence(2, 4).toString());
            if (passedRichiestaDettaglio.getTmin() != null)
                if (result < passedRichiestaDettaglio.getTmin()) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_durata_minima) +
                            " " + passedRichiestaDettaglio.getTmin() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                    return false;
                }
        }
        // Range minutes, with the same next-day rollover as checkTmax.
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_2))) {
            Calendar fromDalle = Calendar.getInstance();
            fromDalle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mDalle.getText().subSequence(0, 2).toString()));
            fromDalle.set(Calendar.MINUTE, Integer.parseInt(mDalle.getText().subSequence(2, 4).toString()));
            Calendar fromAlle = Calendar.getInstance();
            fromAlle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mAlle.getText().subSequence(0, 2).toString()));
            fromAlle.set(Calendar.MINUTE, Integer.parseInt(mAlle.getText().subSequence(2, 4).toString()));

            if (fromAlle.before(fromDalle)) {
                fromAlle.add(Calendar.DATE, 1);
            }

            long diff = fromAlle.getTime().getTime() - fromDalle.getTime().getTime(); //result in millis
            int result = (int) (diff / 1000) / 60;
            if (passedRichiestaDettaglio.getTmin() != null)
                if (result < passedRichiestaDettaglio.getTmin()) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_durata_minima) +
                            " " + passedRichiestaDettaglio.getTmin() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                    return false;
                }
        }

        return true;
    }

    /**
     * Requires the minutes above the minimum to be a multiple of getTsuc: with tmin 30 and tsuc
     * 15, "0115" gives 75-30 = 45 and passes, while "0120" gives 50 and fails.
     */
    private boolean checkTsucc() {
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_1))) {
            int result = Integer.parseInt(mDurataText.getText().subSequence(0, 2).toString()) * 60 + Integer.parseInt(mDurataText.getText().subSequence(2, 4).toString());
            if (passedRichiestaDettaglio.getTmin() != null)
                result = result - passedRichiestaDettaglio.getTmin();
            // A null step size accepts any duration.
            if (passedRichiestaDettaglio.getTsuc() == null)
                return true;
            if (result % passedRichiestaDettaglio.getTsuc() != 0) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_tagli_successivi) +
                        " " + passedRichiestaDettaglio.getTsuc() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                return false;
            }
        }
        // In range mode the full range minutes must be a multiple of getTsuc, without subtracting
        // tmin.
        if (mSpinner.getItems().get(mSpinner.getSelectedIndex()).equals(getResources().getString(R.string.infomap_modalita_2))) {
            Calendar fromDalle = Calendar.getInstance();
            fromDalle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mDalle.getText().subSequence(0, 2).toString()));
            fromDalle.set(Calendar.MINUTE, Integer.parseInt(mDalle.getText().subSequence(2, 4).toString()));
            Calendar fromAlle = Calendar.getInstance();
            fromAlle.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mAlle.getText().subSequence(0, 2).toString()));
            fromAlle.set(Calendar.MINUTE, Integer.parseInt(mAlle.getText().subSequence(2, 4).toString()));

            if (fromAlle.before(fromDalle)) {
                fromAlle.add(Calendar.DATE, 1);
            }

            // Same minute count, next-day rollover included, as in checkTmax.
            long diff = fromAlle.getTime().getTime() - fromDalle.getTime().getTime(); //result in millis
            int result = (int) (diff / 1000) / 60;
            if (passedRichiestaDettaglio.getTsuc() == null)
                return true;
            if (result % passedRichiestaDettaglio.getTsuc() != 0) {
                ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_tagli_successivi) +
                        " " + passedRichiestaDettaglio.getTsuc() + getResources().getString(R.string.infomap_inserimento_salvataggio_min);

                return false;
            }
        }

        return true;
    }

    /**
     * Requires start no later than end, then counts the days inclusively and checks that count
     * against getDmingg and getDmaxgg.
     */
    private boolean checkDateConsistency() {

        // The yyyyMMdd integers compare in calendar order, so a larger start number means the end
        // is earlier.
        if (fromDateCheckInt > toDateCheckInt) {
            ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_date_incongruenti);
            return false;
        }
            // Turns the check integers back into dates with the same yyyyMMdd layout they were
            // built with.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
            try {
                Date dfromDate = formatDate.parse(String.valueOf(fromDateCheckInt));
                Date dtoDate = formatDate.parse(String.valueOf(toDateCheckInt));

                // Adding one day makes the count inclusive: equal dates count 1 day, and dates two
                // days apart count 3, which fails a getDmingg of 5.
                if (dtoDate.getTime() - dfromDate.getTime() + 24 * 3600 * 1000 < passedRichiestaDettaglio.getDmingg() * 24L * 3600 * 1000) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_attenzione_minimo) +
                            " " + passedRichiestaDettaglio.getDmingg() + getResources().getString(R.string.infomap_inserimento_salvataggio_giornate);
                    return false;
                }

                // Same inclusive span, tested against the maximum; with a getDmaxgg of 2, dates
                // two days apart (3 days) fail.
                long diff = dtoDate.getTime() - dfromDate.getTime() + 24 * 3600 * 1000; //result in millis
                if (diff > (passedRichiestaDettaglio.getDmaxgg() * 24L * 3600 * 1000)) {
                    ERROR_MESSAGE = getResources().getString(R.string.infomap_inserimento_alert_attenzione_massimo) + " " +
                            passedRichiestaDettaglio.getDmaxgg() + getResources().getString(R.string.infomap_inserimento_salvataggio_giornate);

                    return false;
                }

            } catch (ParseException e) {
                // A parse failure is only logged, and the method still returns true.
                e.printStackTrace();
            }
        return true;
    }
}
