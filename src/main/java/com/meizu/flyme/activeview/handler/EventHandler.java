package com.meizu.flyme.activeview.handler;

import android.view.View;

import com.meizu.flyme.activeview.json.Event;
import com.meizu.flyme.activeview.listener.OnEventListener;
import com.meizu.flyme.activeview.utils.IntentUtils;

/**
 * Runs an element's click event: the host's listener may consume it, else its action is run on its
 * intent uri.
 */
public class EventHandler implements View.OnClickListener {
    public static final String EVENT_CLICK = "click";

    public interface Callback {
        void clickCallback();
    }

    private final String mElementId;
    private final Event mEvent;
    private OnEventListener mOnEventListener;
    private Callback mCallback;

    private EventHandler(String elementId, Event event) {
        mElementId = elementId;
        mEvent = event;
    }

    /** The handler now listening to the view's clicks, or null for an event of another type. */
    public static EventHandler registerEventHandler(View view, String elementId, Event event) {
        // Only click events are registered. setOnClickListener replaces any click listener already
        // on the view.
        if (view == null || event == null || !EVENT_CLICK.equals(event.getType())) {
            return null;
        }
        EventHandler handler = new EventHandler(elementId, event);
        view.setOnClickListener(handler);
        return handler;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View view) {
        if (mCallback != null) {
            // Runs on every click, before the host listener and even when the host consumes the
            // click.
            mCallback.clickCallback();
        }
        if (mOnEventListener != null && mOnEventListener.onEvent(view, mElementId, mEvent)) {
            return;
        }
        // The action runs only when both the action and the uri are present.
        if (mEvent.getAction() != null && mEvent.getUri() != null) {
            IntentUtils.handleActionUri(view.getContext(), mEvent.getAction(), mEvent.getUri());
        }
    }
}
