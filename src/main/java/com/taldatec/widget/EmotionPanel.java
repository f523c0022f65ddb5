/*
 * Wraps a root view holding a DragAbleLayout of emotion faces, two page dots and a send button.
 * Each face click passes its view's tag to the current EmotionCallback, the send button reaches
 * the same callback through SendClickListener, and page changes reach updatePageMark through
 * ScreenChangeListener. The callback defaults to a no-op, so callers may attach one at any time;
 * show, hide and isShowing only toggle the root view's visibility.
 */
package com.taldatec.widget;

import android.view.View;
import android.widget.ImageView;

import com.taldatec.yueta.R;

public class EmotionPanel {

	/**
	 * Never null: setListener swaps a null for the shared no-op, so the click handlers call it
	 * without checks.
	 */
	EmotionCallback listener = DEFAULT_LISTENER;
	private View rootView;
	private DragAbleLayout emotionContainer;
	private ImageView pageMark1, pageMark2;

	public EmotionPanel(View rootView) {
		this.rootView = rootView;
		// Every id must exist in rootView's layout, because each lookup is cast or dereferenced
		// right away.
		this.emotionContainer = (DragAbleLayout) rootView
				.findViewById(R.id.emotion_container);
		this.pageMark1 = (ImageView) rootView.findViewById(R.id.page_mark1);
		this.pageMark2 = (ImageView) rootView.findViewById(R.id.page_mark2);
		rootView.findViewById(R.id.btn_send).setOnClickListener(
				new SendClickListener(this));
		// The page dots follow the pager's page changes.
		emotionContainer
				.setOnScreenChangedListener(new ScreenChangeListener(this));

		// All thirty faces share one listener; a face is identified only by the tag set on its
		// view.
		rootView.findViewById(R.id.emotion_face01).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face02).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face03).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face04).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face05).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face06).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face07).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face08).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face09).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face10).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face11).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face12).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face13).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face14).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face15).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face16).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face17).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face18).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face19).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face20).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face21).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face22).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face23).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face24).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face25).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face26).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face27).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face28).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face29).setOnClickListener(
				emotionClickListener);
		rootView.findViewById(R.id.emotion_face30).setOnClickListener(
				emotionClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor registers it.
	 */
	private View.OnClickListener emotionClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag must be a String or null or the cast throws; a face with no tag reports
			// null.
			String str = (String) v.getTag();
			listener.onEmotionSelected(str);
		}
	};

	/**
	 * The dark dot marks the current page: screen 0 darkens the first dot, screen 1 the second,
	 * and any other index leaves both unchanged.
	 */
	void updatePageMark(int screen) {
		switch (screen) {
		case 0:
			pageMark1.setImageResource(R.drawable.dot_dark);
			pageMark2.setImageResource(R.drawable.dot_light);
			break;
		case 1:
			pageMark1.setImageResource(R.drawable.dot_light);
			pageMark2.setImageResource(R.drawable.dot_dark);
			break;
		}
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

	public void setListener(EmotionCallback listener) {
		this.listener = listener == null ? DEFAULT_LISTENER : listener;
	}

	/**
	 * Queues the task on the root view's message queue so it runs on the UI thread.
	 */
	public void post(Runnable runnable) {
		if (rootView != null)
			rootView.post(runnable);
	}

	/**
	 * Static, so it exists from class loading, before the instance field above reads it.
	 */
	private static final EmotionCallback DEFAULT_LISTENER = new NoOpEmotionCallback();

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return rootView.getVisibility() == View.VISIBLE;
	}
}
