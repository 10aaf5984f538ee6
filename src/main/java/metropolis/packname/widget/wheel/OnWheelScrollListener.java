/*
 * WheelView fires each callback at most once per gesture, guarded by its scrollingPerformed flag.
 */
package metropolis.packname.widget.wheel;

/**
 * Told when a wheel starts moving under the finger and when it has settled on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
