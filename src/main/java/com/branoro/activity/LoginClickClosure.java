/*
 * Wraps the activity and its join point so that CustomAspect can run clickLoginBody through run,
 * which ignores its arguments and returns null.
 */
package com.branoro.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginClickClosure extends AroundClosure {
  public LoginClickClosure(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    LoginActivity.clickLoginBody((LoginActivity) state[0], (JoinPoint) state[1]);
    return null;
  }
}
