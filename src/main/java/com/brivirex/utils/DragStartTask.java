package com.brivirex.utils;

/**
 * Delayed start for a long press; it is not removed when the drag ends, so it relies on the state
 * check.
 */
final class DragStartTask implements Runnable {
	final DragController dragController;

	DragStartTask(DragController dragController) {
		this.dragController = dragController;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// check if drag hasn't been cancelled since this message was sent
		if (dragController.state == DragController.STATE_PENDING) {
			dragController.startDrag(dragController.downX, dragController.downY);
		}
	}

}
