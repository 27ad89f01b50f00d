/*
 * Rotates through its children by making one visible at a time, driven by a Runnable posted on a
 * main-thread Handler, and reports the visible child's index when clicked. startRotate shows the
 * current child and schedules the task, the task advances and posts itself again, and pauseRotate
 * removes it. All three share currentIndex and seconds.
 */
package com.solroto.feidan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 海报轮播：一次只显示一个子视图，每隔seconds秒换下一个，点击时回调当前显示的下标
 */
public class MyViewGroup extends FrameLayout {

	/**
	 * 点击回调，参数为当前显示的子视图下标
	 */
	public interface OnClickListener {
		void callback(int currentIndex);
	}

	private OnClickListener currentIndexCallback;
	/**
	 * Rotation interval in seconds, and at the default of 0, startRotate shows a child but never
	 * schedules a rotation.
	 */
	private int seconds;
	private int currentIndex;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				// Wraps around, so with 3 children at index 2 the next one is (2 + 1) % 3 = 0.
				showChild((currentIndex + 1) % getChildCount());
			}
			// Posts itself again on every run, so it keeps going until pauseRotate or startRotate
			// removes it.
			handler.postDelayed(this, seconds * 1000L);
		}
	};

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is used because this class's own callback interface is also named OnClickListener,
		// and the index check skips the callback when children have shrunk below currentIndex.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndexCallback != null && currentIndex < getChildCount()) {
					currentIndexCallback.callback(currentIndex);
				}
			}
		});
	}

	public void setCurrentIndexCallback(OnClickListener callback) {
		this.currentIndexCallback = callback;
	}

	/**
	 * 轮播间隔（秒）
	 */
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	/**
	 * 开始轮播；已在轮播时先停掉旧的计时，不会叠加
	 */
	public void startRotate() {
		handler.removeCallbacks(rotateTask);
		// Children may have been removed since the last show, so an index that is out of range
		// starts again at 0.
		if (currentIndex >= getChildCount()) {
			currentIndex = 0;
		}
		showChild(currentIndex);
		// With one child or none there is nothing to rotate, so no task is posted.
		if (getChildCount() > 1 && seconds > 0) {
			handler.postDelayed(rotateTask, seconds * 1000L);
		}
	}

	/**
	 * 暂停轮播
	 */
	public void pauseRotate() {
		handler.removeCallbacks(rotateTask);
	}

	private void showChild(int index) {
		currentIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
