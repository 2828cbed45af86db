/*
 * The game implements both methods; GameExample's version only prints them.
 */
package io.thebackend.questionwebview;

/**
 * Implemented by the game to hear from the question view.
 */
public interface BackendQuestionWebViewCallback {
    void onError(String message);

    void onCloseQuestionView();
}
