/*
 * Builds property animations for list items and panels: four methods each create an ObjectAnimator
 * from shared static PropertyValuesHolders and register it on a LayoutTransition for one change
 * type, plus a rotate animation and a vertical expand/collapse. The holders are static and reused
 * by every animator made here, so changing one alters every animation that uses it. Each
 * LayoutTransition animator gets its duration from the transition itself, and its end listener
 * resets one view property.
 */
package com.mellaren.miaoyi.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

public class MyAnimationUtil {

	/**
	 * 改变item动画
	 */
	static PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 1);
	/**
	 * For CHANGE_* animators LayoutTransition fills in start and end values from the child's
	 * layout before and after the change, so these bounds holders move the view from its old
	 * position to its new one.
	 */
	static PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
	static PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 1);
	static PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
	static PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
	static PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);
	
	static PropertyValuesHolder pvhScaleXIn = PropertyValuesHolder.ofFloat("scaleX", 0, 0.5f, 1f);
	/**
	 * Scale Y rising from 0 through 0.5 to 1; setExpandAndCloseAnim uses it to open a panel.
	 */
	static PropertyValuesHolder pvhScaleYIn = PropertyValuesHolder.ofFloat("scaleY", 0, 0.5f, 1f);
	/**
	 * Fade-in from fully transparent to opaque, used for APPEARING.
	 */
	static PropertyValuesHolder pvhAlphaIn = PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.5f, 1.0f);
	
	static PropertyValuesHolder pvhScaleXOut = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f, 0);
	/**
	 * Scale Y falling from 1 to 0; setExpandAndCloseAnim uses it to close a panel.
	 */
	static PropertyValuesHolder pvhScaleYOut = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f, 0);
	/**
	 * Fade-out from opaque to transparent, used for DISAPPEARING.
	 */
	static PropertyValuesHolder pvhAlphaOut = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 0.0f);
	
	/**
	 * Same values as pvhAlphaIn; combined with the bounds holders in both CHANGE animators, so
	 * items that shift also fade in.
	 */
	static PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.5f, 1.0f);

	
	/**
	 * APPEAR，添加item
	 * @param target
	 * @param transitioner
	 */
	public static void set_CHANGE_APPEARING_Animation(Object target , LayoutTransition transitioner){
		// The duration is read from the transitioner, so the custom animator keeps the timing
		// already configured for CHANGE_APPEARING.
		ObjectAnimator changeIn = ObjectAnimator.ofPropertyValuesHolder(target, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhAlpha).
				setDuration(transitioner.getDuration(LayoutTransition.CHANGE_APPEARING));
		// LayoutTransition runs a clone of this animator on each affected child, so target only
		// seeds the template.
		transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, changeIn);
		// The listener is added after setAnimator but still applies, because the same animator
		// object is stored and clones copy its listeners.
		changeIn.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				// getTarget gives the child that this clone animated; the cast assumes
				// LayoutTransition only targets Views.
				View view = (View) ((ObjectAnimator)anim).getTarget();
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});
	}
	
	/**
	 * DISAPPEARING，删除item
	 * @param target
	 * @param transitioner
	 */
	public static void set_CHANGE_DISAPPEARING_Animation(Object target , LayoutTransition transitioner){
		// Same bounds and alpha holders as the appearing case, but with the CHANGE_DISAPPEARING
		// duration.
		ObjectAnimator changeOut = ObjectAnimator.ofPropertyValuesHolder(target, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhAlpha).
				setDuration(transitioner.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
		transitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, changeOut);
		changeOut.addListener(new AnimatorListenerAdapter(){
			public void onAnimationEnd(Animator anim){
				View view = (View) ((ObjectAnimator)anim).getTarget();
				// Rotation is reset to 0 when the animation ends.
				view.setRotation(0);
			}
		});
	}
	
	/**
	 * APPEARING，添加item完成时
	 * @param target
	 * @param transitioner
	 */
	public static void set_APPEARING_Animation(Object target , LayoutTransition transitioner){
		// Only alpha animates, so a newly added item fades in where it was laid out.
		ObjectAnimator animIn = ObjectAnimator.ofPropertyValuesHolder(target,pvhAlphaIn).
				setDuration(transitioner.getDuration(LayoutTransition.APPEARING));
		transitioner.setAnimator(LayoutTransition.APPEARING, animIn);
		animIn.addListener(new AnimatorListenerAdapter(){
			public void onAnimationEnd(Animator anim){
				View view = (View) ((ObjectAnimator)anim).getTarget();
				view.setRotationY(0);
			}
		});
	}
	
	/**
	 * DISAPPEARING，删除item完成时
	 * @param target
	 * @param transitioner
	 */
	public static void set_DISAPPEARING_Animation(Object target , LayoutTransition transitioner){
		// A removed item fades from alpha 1 to 0 over the DISAPPEARING duration.
		ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(target, pvhAlphaOut).
				setDuration(transitioner.getDuration(LayoutTransition.DISAPPEARING));
		transitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);
		animOut.addListener(new AnimatorListenerAdapter(){
			public void onAnimationEnd(Animator anim){
				View view = (View) ((ObjectAnimator)anim).getTarget();
				view.setRotationX(0);
			}
		});
	}

	/**
	 * 设置旋转动画
	 * @param view
	 * @param from
	 * @param to
	 */
	public static void setRotateAnim(View view, float from, float to) {
		// Pivot 0.5/0.5 relative to self rotates around the view's centre. For example, from 0 to
		// 180 flips the view upside down over 200 ms.
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);// 设置保持动画最后的状态
		// setAnimation attaches the animation rather than starting it at once; it runs when the
		// view is next drawn.
		view.setAnimation(animation);
	}

	/**
	 * 设置展开关闭动画
	 * @param target
	 * @param isExpand
	 * @param duration
	 */
	public static void setExpandAndCloseAnim(LinearLayout target, boolean isExpand, int duration) {
		// Pivot at the top edge makes scaling grow or shrink downward from the top instead of from
		// the centre.
		target.setPivotY(0);

		if (isExpand) {
			// Expand runs scaleY 0 to 1 over duration ms, using the shared holder.
			ObjectAnimator inAnim = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleYIn).setDuration(duration);
			inAnim.start();
		} else {
			// Collapse only changes the drawn scale, so the LinearLayout keeps its layout height
			// and the space stays taken.
			ObjectAnimator outAnim = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleYOut).setDuration(duration);
			outAnim.start();
		}

	}
	
}
