/*
 * Part of the stand-in for the feedback server's client (see FeedbackSender): its answer to one
 * submission.
 */
package app.core;

public interface FeedbackCallback {
    default void onSuccess() {
    }

    default void onFailure() {
    }
}
