package com.obnelor.graffitiview.image;

/**
 * Loads a page image; the result goes to the WhiteBoardMessageListener given to the presenter.
 */
public interface ImagePresenter {
    void loadImage(String url, int page);
}
