/*
 * Binds MainActivity's layout views to its fields and wires three of them to its click handlers.
 * inject finds each required view by id in source, casts it and stores it on target; reset clears
 * the same five fields.
 */
package com.valtatro.disposableemailapp;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    // The last argument describes the binding for findRequiredView; the view is kept in view so it
    // can fill the field and also take a listener.
    view = finder.findRequiredView(source, R.id.current_email, "field 'currentEmail' and method 'currentEmailClicked'");
    target.currentEmail = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.currentEmailClicked();
        }
      });
    // These two text fields are only bound; no listener is attached.
    target.currentEmailAddress = (TextView) finder.findRequiredView(source, R.id.fldAccount, "field 'currentEmailAddress'");
    target.emailDomain = (TextView) finder.findRequiredView(source, R.id.email_domain, "field 'emailDomain'");
    view = finder.findRequiredView(source, R.id.get_new_email_btn, "field 'newEmailBtn' and method 'onNewEmailBtnClicked'");
    target.newEmailBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onNewEmailBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.buy_more_btn, "field 'buyMoreBtn' and method 'onBuyMoreBtnClicked'");
    target.buyMoreBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onBuyMoreBtnClicked();
        }
      });
  }

  /**
   * Drops the activity's five view references; the listeners set by inject are not removed here.
   */
  public static void reset(MainActivity target) {
    target.currentEmail = null;
    target.currentEmailAddress = null;
    target.emailDomain = null;
    target.newEmailBtn = null;
    target.buyMoreBtn = null;
  }
}
