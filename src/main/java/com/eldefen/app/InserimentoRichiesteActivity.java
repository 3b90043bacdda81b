/*
 * A two-step input wizard built on DotStepper. onCreate builds two step fragments, gives each a
 * 1-based "position" argument, registers them in order, and only then calls the superclass. The
 * hardware back button and the toolbar home button follow the same rule: on a later step they move
 * to the previous step, and on the first step they close the activity with a slide animation.
 */
package com.eldefen.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.github.fcannizzaro.materialstepper.style.DotStepper;
import com.eldefen.app.fragment.FirstStepFragment;
import com.eldefen.app.fragment.SecondStepFragment;

public class InserimentoRichiesteActivity extends DotStepper {

    private AbstractStep mFirstFragment;
    private AbstractStep mSecondFragment;
    private AbstractStep mThirdFragment;
    /**
     * The next position that createFragment hands out; it starts at 1, so the first step gets 1
     * and the second gets 2.
     */
    private int stepCounter = 1;

    static {
        // Runs once, when the class loads and before any instance exists, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public AbstractStep getmFirstFragment() {
        return mFirstFragment;
    }

    public AbstractStep getmSecondFragment() {
        return mSecondFragment;
    }

    public AbstractStep getmThirdFragment() {
        return mThirdFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setErrorTimeout(1500);
        setTitle(getResources().getString(R.string.infomap_inserimento_richieste));
        mFirstFragment = createFragment(new FirstStepFragment());
        mSecondFragment = createFragment(new SecondStepFragment());
        // The steps are added in display order before super.onCreate, and the first one added is
        // index 0 in the back-navigation checks.
        addStep(mFirstFragment);
        addStep(mSecondFragment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // se non siamo al primo step il back torna allo step precedente
        if (mSteps.current() != 0) {
            // Going back looks up the stepper's previous-step view and clicks it, reusing its own
            // navigation instead of changing mSteps directly.
            mPrev = (TextView) findViewById(com.github.fcannizzaro.materialstepper.R.id.stepPrev);
            mPrev.performClick();
        } else {
            // On index 0 there is no earlier step, so the activity closes, and the slide
            // animations replace the default exit transition.
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    private AbstractStep createFragment(AbstractStep fragment) {
        Bundle args = new Bundle();
        // Post-increment stores the current counter and then advances it: the first call stores 1
        // and leaves 2 for the next call.
        args.putInt("position", stepCounter++);
        fragment.setArguments(args);
        return fragment;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home mirrors onBackPressed, and the superclass handler still runs for every item
        // afterwards.
        if (id == android.R.id.home) {
            if (mSteps.current() != 0) {
                mPrev = (TextView) findViewById(com.github.fcannizzaro.materialstepper.R.id.stepPrev);
                mPrev.performClick();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
