/*
 * Two-step approval wizard built on DotStepper: onCreate creates both step fragments, gives each a
 * 1-based position argument, adds them, and only then calls super.onCreate. The back key and the
 * toolbar home button share one rule: on any step after the first they click the stepper's
 * previous button, and on the first step they close the screen with a slide-out transition.
 */
package com.eldefen.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.fcannizzaro.materialstepper.AbstractStep;
import com.github.fcannizzaro.materialstepper.style.DotStepper;
import com.eldefen.app.fragment.FirstApprovazioneStepFragment;
import com.eldefen.app.fragment.SecondApprovazioneStepFragment;

public class ApprovazioneRichiesteActivity extends DotStepper {

	private AbstractStep mFirstFragment, mSecondFragment, mThirdFragment;

	/**
	 * Counter used by createFragment; the first fragment gets position 1, the second position 2.
	 */
	private int nextPosition = 1;

	public TextView mNextText;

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

		setTitle(getResources().getString(R.string.infomap_approvazione_richieste));

		mFirstFragment = createFragment(new FirstApprovazioneStepFragment());

		mSecondFragment = createFragment(new SecondApprovazioneStepFragment());

		addStep(mFirstFragment);

		addStep(mSecondFragment);

		super.onCreate(savedInstanceState);

		// The stepper's layout exists only after super.onCreate, so the next button is looked up here.
		mNext = (TextView)findViewById(R.id.stepNext);

		// Public alias of mNext so other classes can reach the next button.
		mNextText = mNext;

	}

	@Override
	public void onBackPressed() {
		// current() is the step index and 0 is the first step, so any later step goes back one
		// step instead of closing the screen.
		if(mSteps.current() != 0) {
			mPrev = (TextView)findViewById(R.id.stepPrev);
			mPrev.performClick();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
	}

	/**
	 * Reads nextPosition and then increments it, so fragments must be created in step order for
	 * their positions to match.
	 */
	private AbstractStep createFragment(AbstractStep mFrag) {
		Bundle args = new Bundle();
		args.putInt("position", nextPosition++);
		mFrag.setArguments(args);
		return mFrag;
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
		// Home does the same as onBackPressed, but the call still falls through to
		// super.onOptionsItemSelected afterwards.
		if (item.getItemId() == android.R.id.home) {
			if(mSteps.current() != 0) {
				mPrev = (TextView)findViewById(R.id.stepPrev);
				mPrev.performClick();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
