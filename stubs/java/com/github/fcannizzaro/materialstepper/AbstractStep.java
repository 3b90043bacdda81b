/*
 * Stand-in for com.github.fcannizzaro.materialstepper.AbstractStep, which no registry serves: one
 * page of a stepper (style.DotStepper). The stepper asks the visible step whether it may move on
 * (isOptional() or nextIf()), shows its error() when it may not, and tells it when it shows.
 */
package com.github.fcannizzaro.materialstepper;

import androidx.fragment.app.Fragment;

public abstract class AbstractStep extends Fragment {

    /** The step's name. */
    public abstract String name();

    /** A step that is optional lets the stepper move on whatever nextIf() says. */
    public boolean isOptional() {
        return false;
    }

    /** Whether the stepper may move on from this step. */
    public boolean nextIf() {
        return true;
    }

    /** The text the stepper shows when it may not move on. */
    public String error() {
        return "";
    }

    /** The text that marks an optional step. */
    public String optional() {
        return "";
    }

    /** Called each time the step becomes the visible one. */
    public void onStepVisible() {
    }

    /** Called when the stepper leaves this step for the next one. */
    public void onNext() {
    }

    /** Called when the stepper leaves this step for the previous one. */
    public void onPrevious() {
    }
}
