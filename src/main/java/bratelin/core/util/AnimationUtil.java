/*
 * Keeps one frame animation tracked at a time: a lazily created singleton stores the running
 * AnimationDrawable, its ImageView and the resource to show afterward in static fields. Each start
 * call first halts a still-running animation and restores its view, then starts the
 * AnimationDrawable already set on the given ImageView. The timed start also posts a Runnable that
 * calls stop after the delay. stop restores the saved resource and cancels that pending Runnable,
 * while startLoading tracks nothing.
 */
package bratelin.core.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import bratelin.core.R;

/**
 * 播放动画的辅助类
 *
 */
public class AnimationUtil {
	private static AnimationUtil self = null;
	/**
	 * Static state shared by every call: the drawable now playing, its view, and the resource id
	 * that view gets back when playback ends.
	 */
	private static AnimationDrawable animationDrawable = null;
	private static ImageView mImageView = null;
	private static int nowDrawableId = 0;
	/**
	 * Built with the Looper of the thread that first calls getInstance, so the timed stop runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	private AnimationUtil() {
	}

	public static AnimationUtil getInstance() {
		if (self == null) {
			self = new AnimationUtil();
		}

		return self;
	}

	/**
	 * 开始播放图片动画，直到调用stop()才停止
	 * 
	 * @param mImage
	 * @param mResourceId 当停止播放的时候，此ImageView应该显示什么样的资源
	 */
	public void start(ImageView mImage,int mResourceId) {
		// A still-running earlier animation is stopped and its view restored before the new one
		// takes over. Its pending timed stop is removed so it can't halt the new animation.
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				mImageView.setImageDrawable(null);
				mImageView.setImageResource(nowDrawableId);
				mHandler.removeCallbacks(runnable);
			}
		}

		// The ImageView must already hold an AnimationDrawable, or the cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) mImage.getDrawable();
		animationDrawable.start();
		mImageView = mImage;
		nowDrawableId = mResourceId;

	}

	/**
	 * 开始播放图片动画
	 * 
	 * @param mImage
	 * @param duration 播放时长（毫秒），超时后自动停止
	 * @param mResourceId 当停止播放的时候，此ImageView应该显示什么样的资源
	 */
	public void start(ImageView mImage,long duration,int mResourceId) {
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				mImageView.setImageDrawable(null);
				mImageView.setImageResource(nowDrawableId);
				mHandler.removeCallbacks(runnable);
			}
		}

		animationDrawable = (AnimationDrawable) mImage.getDrawable();
		animationDrawable.start();
		mImageView = mImage;
		nowDrawableId = mResourceId;
		// After duration ms the Runnable calls stop, e.g. 3000 restores mResourceId three seconds
		// later unless start or stop runs first.
		mHandler.postDelayed(runnable, duration);   //超时就暂停
	}

	/**
	 * 开始播放正在加载的动画
	 * 
	 * @param mImage
	 */
	public void startLoading(ImageView mImage) {
		// Starts the loading drawable without touching the shared fields, so stop does not end it.
		mImage.setImageResource(R.drawable.loading);
		AnimationDrawable mAnimation = (AnimationDrawable) mImage.getDrawable();
		mAnimation.start();
	}

	/**
	 * 暂停播放
	 * 
	 */
	public void stop() {
		if (animationDrawable == null) {
			return;
		}
		// When the animation is no longer running, nothing changes, including the stored fields.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			mImageView.clearAnimation();
			mImageView.setImageDrawable(null);
			mImageView.setImageResource(nowDrawableId);
			animationDrawable = null;
			mHandler.removeCallbacks(runnable);
		}
	}
}
