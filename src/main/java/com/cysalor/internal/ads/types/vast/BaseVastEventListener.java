/*
 * Adds start, finish, click, pause and resume callbacks to VideoPlayerEvents; VastEventHandler is
 * the implementation used by the controller.
 */
package com.cysalor.internal.ads.types.vast;

abstract public class BaseVastEventListener implements VideoPlayerEvents {

    public abstract void onStarted();

    public abstract void onFinished();

    public abstract void onClick(String url);

    public abstract void pause();

    public abstract void resume();
}
