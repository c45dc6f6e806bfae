/*
 * Binds SignupActivity's view fields and button handlers to the views of its layout. inject looks
 * up each id through the ButterKnife Finder, casts the view to the field's declared type and
 * assigns it, then attaches click listeners to the two buttons that call the activity's handler
 * methods. reset sets all nine fields back to null. The description strings name the field or
 * method, so a missing view produces a readable error from findRequiredView.
 */
package com.valtatro.disposableemailapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SignupActivity$$ViewInjector {
  /**
   * A view of the wrong type fails at its cast with ClassCastException. A missing id fails inside
   * findRequiredView before any later field is set.
   */
  public static void inject(ButterKnife.Finder finder, final SignupActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.signup_form, "field 'signupForm'");
    target.signupForm = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.signup_confirmation, "field 'confirmation'");
    target.confirmation = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.signup_prompt, "field 'signupPrompt'");
    target.signupPrompt = (TextView) view;
    view = finder.findRequiredView(source, R.id.signup_confirmed_label, "field 'confirmedLabel'");
    target.confirmedLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.signup_next_steps_label, "field 'nextStepsLabel'");
    target.nextStepsLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress_indicator, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.email_input, "field 'emailInput'");
    target.emailInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_btn, "field 'signupBtn' and method 'onSignupBtnClicked'");
    target.signupBtn = (Button) view;
    // The listener captures target, which is why target is final. Clicks go straight to
    // onSignupBtnClicked, and the clicked view is ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSignupBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.signup_confirmed_btn, "field 'signupConfirmedBtn' and method 'onConfirmationBtnClicked'");
    target.signupConfirmedBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onConfirmationBtnClicked();
        }
      });
  }

  /**
   * Clears every injected reference so the activity no longer holds its views; calling inject
   * again rebinds them.
   */
  public static void reset(SignupActivity target) {
    target.signupForm = null;
    target.confirmation = null;
    target.signupPrompt = null;
    target.confirmedLabel = null;
    target.nextStepsLabel = null;
    target.progressBar = null;
    target.emailInput = null;
    target.signupBtn = null;
    target.signupConfirmedBtn = null;
  }
}
