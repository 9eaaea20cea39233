package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinRelogin;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.InvocationException;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;

/**
 * Class used as callback for all standard RPC actions; it provides a generic
 * implementation of the callback methods, but functional parts may override
 * the {@link #doOnSuccess} and {@link #doOnFailure} methods.
 * This object takes a prompt window as long as the method executes and closes
 * it automatically when the result is received.
 */
public class CxfAsyncCallback<T> implements AsyncCallback<T> {
  /**
   * Constructor that shows a prompt while executing the async operation.
   * 
   * @see #showSuccess()
   */
  public CxfAsyncCallback() {
    // Every constructor that shows a prompt relies on onSuccess and onFailure clearing it with
    // SC.clearPrompt.
    CxfClientUtils.showPrompt();
  }

  /**
   * Constructor allowing or not the Prompt to be shown.
   * 
   * @param showPrompt
   *          - <code>true</code> to show the prompt, <code>false</code> not to
   *          show it{@link CxfClientUtils#showPrompt()}
   * 
   * @see #showSuccess()
   */
  public CxfAsyncCallback(final boolean showPrompt) {
    if (showPrompt) {
      CxfClientUtils.showPrompt();
    }
  }

  public CxfAsyncCallback(final String mess) {
    CxfClientUtils.showPrompt(mess);
  }

  @Override
  public final void onFailure(final Throwable caught) {
    // The prompt and the progress bar are closed before any branch runs, so no handler, including
    // doOnFailure overrides, needs to close them.
    SC.clearPrompt();
    WinProgressBar.end();

    // Authentication and incompatible-service failures reload the page after the message is
    // acknowledged, which discards all client state.
    if (caught instanceof CxfAuthenticationException) {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure - CXAuthenticationException");
      }
      CxfClientUtils.say("Authentication exception", caught.getMessage(),
          new BooleanCallback() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void execute(final Boolean value) {
              // clean client side information
              com.google.gwt.user.client.Window.Location.reload();
            }
          });
    } else if (caught instanceof IncompatibleRemoteServiceException) {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure - IncompatibleRemoteServiceException");
      }
      CxfClientUtils.say("Remote exception", caught.getMessage(),
          new BooleanCallback() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void execute(final Boolean value) {
              // clean client side information
              com.google.gwt.user.client.Window.Location.reload();
            }
          });
    } else if (caught instanceof CxfAuthorizationException) {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure - CXAuthorizationException");
      }
      CxfClientUtils.say("Authorization exception", caught.getMessage());
    } else if (caught instanceof InvocationException
        // In case of session timeout, the response from the server
        // is an HTML page, which is not parseable.
        && caught.getMessage() != null
        && caught.getMessage().indexOf(
            "action=\"j_security_check\"") != -1) {

      // The relogin flag is removed before the relogin window opens, so it is used at most once
      // per flag set; the user types the credentials, none are built into the client.
      if (CxfClientUtils.getRelogAutoAsAdmin()) {
        CxfClientUtils.removeRelogAutoAsAdmin();
        new WinRelogin().showLogin();
      } else {
        CxfClientUtils.say("Session timeout", new BooleanCallback() {
          @Override
          public void execute(final Boolean value) {
            // simply reload the page to restart the process
            com.google.gwt.user.client.Window.Location.reload();
          }
        });
      }
    } else {
      // Only failures not handled above reach doOnFailure, so subclasses overriding it never see
      // session or authentication errors.
      doOnFailure(caught);
    }
  }

  /**
   * Handles the failures not already treated by {@link #onFailure}; by
   * default the error is logged and shown to the user.
   *
   * @param caught
   *          The exception received from the RPC call.
   */
  protected void doOnFailure(final Throwable caught) {
    // CxfValidationException must be tested before CxfException, so validation errors get their
    // own titled message.
    if (caught instanceof CxfValidationException) {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure - CXValidationException");
      }
      CxfClientUtils.say(CxfTraductClient.getString("all.titreValidation"),
          caught.getMessage());
    } else if (caught instanceof CxfException) {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure - Exception on server");
      }
      CxfClientUtils
          .say(caught.getMessage() != null ? caught.getMessage()
              : "Null exception on server !");
    } else {
      if (CxfClientLog.isLogEnabled()) {
        CxfClientLog.logError("RPC Failure Exception : "
            + caught.getClass().getName() + " : " + caught.getMessage());
      }
      CxfClientUtils.say("RPC Failure Exception : "
          + caught.getClass().getName() + " : " + caught.getMessage());
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
   */
  @Override
  public final void onSuccess(final T result) {
    // Unlike onFailure, this path does not end WinProgressBar.
    SC.clearPrompt();
    doOnSuccess(result);
  }

  /**
   * Called with the result once the prompt has been cleared; does nothing by
   * default.
   *
   * @param result
   *          The value supplied as response from an RPC call.
   */
  protected void doOnSuccess(final T result) {
    // nothing
  }

  /**
   * Shows a message confirming that the operation succeeded.
   */
  public void showSuccess() {
    CxfClientUtils.say(CxfTraductClient.getString("all.operationOK"));
  }
}
