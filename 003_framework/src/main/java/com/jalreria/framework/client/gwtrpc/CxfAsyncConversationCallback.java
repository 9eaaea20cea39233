/*
 * Extends the standard RPC callback to run a question-and-answer conversation with the server.
 * When a call fails with a question exception, the user is asked to confirm, and the answer is
 * stored in the shared conversation status under the question's id. The call is then repeated
 * through doRecallMethod, which subclasses must override to re-invoke the first RPC with that
 * status. Success marks the status done and hands the result to the optional callback. Other
 * failures go to doOnConversationFailure.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.exceptions.CxfConversationInterruptedException;
import com.jalreria.framework.shared.exceptions.CxfConversationQuestionBreakOnTrueException;
import com.jalreria.framework.shared.exceptions.CxfConversationQuestionException;
import com.jalreria.framework.shared.exceptions.CxfConversationQuestionStopOnFalseException;
import com.smartgwt.client.util.BooleanCallback;

public class CxfAsyncConversationCallback<ResultType> extends
        CxfAsyncCallback<ResultType> {
    /**
     * Answers accumulate here across repeated calls; may be null, in which case success skips
     * done().
     */
    private final CxfConversationStatus      conversationStatus;
    /**
     * Optional; when null, neither doOnConversation nor doOnDone is called.
     */
    private final IConversationCallback<ResultType> callback;

    public CxfAsyncConversationCallback(
            final CxfConversationStatus conversationStatus,
            final IConversationCallback<ResultType> callback) {
        this(true, conversationStatus, callback);
    }

    public CxfAsyncConversationCallback(
            final boolean showPrompt,
            final CxfConversationStatus conversationStatus,
            final IConversationCallback<ResultType> callback) {
        super(showPrompt);
        this.conversationStatus = conversationStatus;
        this.callback = callback;
    }

    @Override
    protected void doOnFailure(final Throwable caught) {
        if (caught instanceof CxfConversationQuestionException) {
            CxfClientUtils.confirm(caught.getMessage(), new BooleanCallback() {
                @Override
                public void execute(Boolean response) {
                    // A dismissed dialog counts as "no", so the stored answer is always "true" or
                    // "false".
                    if (response == null) {
                        response = Boolean.FALSE;
                    }
                    final String questionId =
                            ((CxfConversationQuestionException) caught)
                                    .getQuestionId();
                    // The answer is stored before deciding whether to repeat, so the next call
                    // carries it.
                    conversationStatus.put(questionId, response.toString());
                    // For a stop-on-false question, "no" ends the conversation without another
                    // call.
                    if (!response
                            && caught instanceof CxfConversationQuestionStopOnFalseException) {
                        return;
                    }
                    // For a break-on-true question, "yes" hands the status to the callback, which
                    // must run the given IVoidCallback to repeat the call; with no callback
                    // nothing is repeated.
                    if (response
                            && caught instanceof CxfConversationQuestionBreakOnTrueException) {
                        if (callback != null) {
                            callback.doOnConversation(conversationStatus,
                                    new IVoidCallback() {
                                        @Override
                                        public void execute() {
                                            doRecallMethod();
                                        }
                                    });
                        }
                        return;
                    }
                    doRecallMethod();
                }
            });
        } else if (caught instanceof CxfConversationInterruptedException) {
            // An interruption ends the conversation; a message is shown only if the exception has
            // one.
            if (caught.getMessage() != null) {
                CxfClientUtils.say(caught.getMessage());
            }
        } else {
            doOnConversationFailure(caught);
        }
    }

    @Override
    protected void doOnSuccess(final ResultType result) {
        if (conversationStatus != null) {
            conversationStatus.done();
        }
        if (callback != null) {
            callback.doOnDone(result);
        }
    }

    ////////////// Initial calling method has to be redefined ////////////////
    protected void doRecallMethod() {
    }

    /**
     * Hook for non-conversation failures; by default the parent logs the error and shows it to the
     * user.
     */
    protected void doOnConversationFailure(final Throwable caught) {
        super.doOnFailure(caught);
    }
}
