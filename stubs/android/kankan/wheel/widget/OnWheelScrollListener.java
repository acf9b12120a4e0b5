package kankan.wheel.widget;

/**
 * Stand-in for the Android Wheel library's OnWheelScrollListener: told when the user starts
 * dragging a WheelView and when the drag ends.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
